/*
 * Checks how navigation paths map to screens and started intents on a running main activity. Also
 * covers how app menu items get their titles, icons and on-demand flag, and how
 * NavUtils.fixHttpUrl normalizes URLs. Each go call navigates and idles the main looper once, so
 * the resulting fragment can be read straight from the content container.
 */
package com.calravel

import android.content.Intent
import android.os.Looper
import com.calravel.pma.app.navigation.MenuItem
import com.calravel.pma.app.navigation.NavUtils
import com.calravel.pma.app.navigation.NavigationDatasource
import com.calravel.pma.app.navigation.navigate
import com.calravel.pma.app.navigation.navigateOnSegmentClick
import com.calravel.pma.app.navigation.navigationRequest
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.rbm.data.Navigation
import com.calravel.rbm.data.StationLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * Built anew for each test method, since JUnit makes a fresh test instance each time.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun go(path: String) {
        navigate(activity, Navigation(path))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when the shown fragment has no arguments; Bundle.getInt gives 0 for a missing key.
     */
    private fun shownStationId() = shown(activity).arguments?.getInt("stationId")

    @Test
    fun destinationsOpenTheirScreens() {
        go("live/3")
        assertTrue(shown(activity) is LiveFragment)
        assertEquals(3, shownStationId())
        go("ondemand/2")
        assertEquals(2, shownStationId())
        go("ondemand")
        assertTrue(shown(activity) is OnDemandFragment)
        // Without an id in the path, the screen gets no arguments at all rather than a zero
        // station.
        assertNull(shownStationId())
        // Station 2 has no segments: the first on-demand menu item opens
        app().model().liveSelectedStation = station(2)
        go("ondemand")
        assertEquals(1, shownStationId())

        go("pbsmmshowid/77")
        assertEquals("77", shadowOf(app()).nextStartedActivity.getStringExtra("showId"))
        // Station 2 has no donation URL: the primary's, with its scheme
        go("donation")
        val donation = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, donation.action)
        assertEquals("http://127.0.0.1:8000/donate.html", donation.dataString)

        // The title comes from the layout, while the question and receiver email come from the
        // clicked segment.
        navigateOnSegmentClick(activity, Navigation("messagerecording"), StationLayout("Talk Back"), station(1).segments[0])
        shadowOf(Looper.getMainLooper()).idle()
        val args = shown(activity).requireArguments()
        assertEquals(listOf("Talk Back", "Ask the Mayor", "desk@example.org"),
            listOf("title", "question", "receiverEmail").map { args.getString(it) })

        // An unknown path leaves the current screen in place and starts no activity.
        go("bogus")
        assertTrue(shown(activity) is MessageRecordingFragment)
        assertNull(shadowOf(app()).nextStartedActivity)
    }

    @Test
    fun appMenuTitlesComeFromResources() {
        val items = NavigationDatasource.forAppMenu(activity).menuItems
        assertEquals(listOf("Live", "On demand", "News", "Donate"), items.map { it.title })
        // Only the second item counts as on-demand.
        assertEquals(listOf(false, true, false, false), items.map { NavigationDatasource.isItemOnDemand(it) })
        // The bundle's name and icon take precedence over the constructor values, giving the Live
        // title and icon 9.
        val overridden = MenuItem(activity, "news", R.string.menu_news, 7, navigationRequest<LiveFragment>(),
            androidx.core.os.bundleOf("name" to R.string.menu_live, "icon" to 9))
        assertEquals("Live" to 9, overridden.title to overridden.iconResId)
        // Station 1's second segment yields no email, unlike the first segment used above.
        assertNull(station(1).segments[1].getReceiverEmailFromAuthor())
    }

    @Test
    fun fixHttpUrlAddsSchemeAndDropsBlanks() {
        assertEquals("http://ab.com", NavUtils.fixHttpUrl(" a b.com "))
        // An existing scheme is kept as written, whatever its case.
        assertEquals("HTTPS://x.org", NavUtils.fixHttpUrl("HTTPS://x.org"))
        assertEquals("http://x.org", NavUtils.fixHttpUrl("://x.org"))
        // Not every dotted host is accepted: a.b gives null, as does null input.
        assertNull(NavUtils.fixHttpUrl("a.b"))
        assertNull(NavUtils.fixHttpUrl(null))
    }
}
