/*
 * Hosts the app's fragment screens in the content view. It registers itself with the App so that
 * fragment requests reach show, and it clears that registration on destroy. On first creation it
 * navigates to the live screen of the model's selected station. After recreation the fragment
 * manager restores the shown screen, so later screens go onto the back stack.
 */
package com.calravel.pma.feature.main.view

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.calravel.pma.app.navigation.NavigationRequests.FragmentRequest
import com.calravel.pma.app.navigation.navigate
import com.calravel.pma.getApplication
import com.calravel.rbm.data.Navigation

class MainActivity : FragmentActivity() {
    private var showsScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means a screen is being restored, so the next shown screen must be stacked
        // on it.
        showsScreen = savedInstanceState != null
        val app = getApplication(this)
        app.mainActivity = this
        if (savedInstanceState == null) {
            // The path is "live/" plus the station id, such as live/3; it throws if no station is
            // selected.
            navigate(this, Navigation("live/${app.model().liveSelectedStation!!.id}"))
        }
    }

    override fun onDestroy() {
        val app = getApplication(this)
        // Clears the registration only if it is still this instance, so a newer activity that has
        // already registered is kept.
        if (app.mainActivity == this) app.mainActivity = null
        super.onDestroy()
    }

    // The first screen is not added to the back stack, so going back never leaves an empty screen.
    fun show(request: FragmentRequest) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, request.fragmentClass, request.args)
        if (showsScreen) transaction.addToBackStack(null)
        showsScreen = true
        transaction.commit()
    }
}
