/*
 * Request types for showing a fragment with optional arguments or for starting an intent, with
 * factories callable from Java; JvmOverloads gives fragment a one-argument form.
 */
package com.calravel.pma.app.navigation

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

object NavigationRequests {
    class FragmentRequest(val fragmentClass: Class<out Fragment>, val args: Bundle?) : NavigationRequest

    class IntentRequest(val intent: Intent) : NavigationRequest

    @JvmStatic
    @JvmOverloads
    fun fragment(fragmentClass: Class<out Fragment>, args: Bundle? = null) = FragmentRequest(fragmentClass, args)

    @JvmStatic
    fun intent(intent: Intent) = IntentRequest(intent)
}
