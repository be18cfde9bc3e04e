/*
 * Builds an explicit intent carrying the show id under "showId" from the application context;
 * App's IntentRequest handler adds NEW_TASK.
 */
package com.calravel.pma.feature.pbs.mm.ui

import android.app.Activity
import android.content.Intent
import com.calravel.commons.android.app.Ctx

class ShowActivity : Activity() {
    companion object {
        @JvmStatic
        fun starter(showId: String) = Intent(Ctx.get(), ShowActivity::class.java).putExtra("showId", showId)
    }
}
