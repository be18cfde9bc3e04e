/*
 * A fragment whose Arguments holder packs title, question and receiver email into a Bundle; null
 * values are stored as null entries.
 */
package com.calravel.pma.feature.messagerecording.view

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class MessageRecordingFragment : Fragment() {
    class Arguments {
        var title: String? = null
        var question: String? = null
        var receiverEmail: String? = null

        val bundle get() = bundleOf("title" to title, "question" to question, "receiverEmail" to receiverEmail)
    }
}
