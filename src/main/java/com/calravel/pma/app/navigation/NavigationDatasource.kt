/*
 * Builds navigation data from the station model: the app menu, the on-demand check and the
 * donation request. Each method reads the model through App.ctx()!!, so it throws if the App has
 * not been created.
 */
package com.calravel.pma.app.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calravel.App
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.rbm.data.Navigation

object NavigationDatasource {
    class AppMenu(val menuItems: List<MenuItem>)

    // Menu entries name their title's string resource; an entry whose destination is unknown is left out.
    @JvmStatic
    fun forAppMenu(context: Context) = AppMenu(App.ctx()!!.model().menu.mapNotNull { (key, title) ->
        Navigation(key).toNavigationRequest(context)?.let {
            // getIdentifier returns 0 when no string resource has that name, and that 0 is passed
            // on to MenuItem.
            val titleResId = context.resources.getIdentifier(title, "string", context.packageName)
            MenuItem(context, key, titleResId, android.R.drawable.ic_menu_view, it)
        }
    })

    @JvmStatic
    fun isItemOnDemand(item: MenuItem) =
        (item.navigationRequest as? NavigationRequests.FragmentRequest)?.fragmentClass == OnDemandFragment::class.java

    @JvmStatic
    fun createDonationNavigation(): NavigationRequest? =
        NavUtils.fixHttpUrl(NavUtils.getCurrentOrMainStationProp(App.ctx()!!.model()) { it.donateUrl })
            ?.let { NavigationRequests.intent(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
}
