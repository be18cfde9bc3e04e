/*
 * Robolectric tests of start-up and routing. The main activity opens on station 1's live screen.
 * The router swaps in a fragment and goes back on exit, and an intent request launches an activity
 * in a new task. The tutorial check turns false once watching is recorded with the app version.
 */
package com.calravel

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.calravel.news.NewsFragment
import com.calravel.pma.app.navigation.NavigationRequests
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pma.feature.tutorial.interactor.ShouldShowTutorialUseCase
import com.calravel.pma.feature.tutorial.interactor.WhenTutorialWatchedUseCase
import com.calravel.pma.getApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startShowsLiveScreenAndRoutesRequests() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val router = getApplication(activity).navigation.router
        // The fragment in the content container carries its station in the stationId argument, so
        // the first screen must belong to station 1.
        assertEquals(1, shown(activity).requireArguments().getInt("stationId"))

        router.navigate(NewsFragment::class.java)
        // The fragment swap is waited for by pumping the main looper, for up to five seconds,
        // instead of being asserted at once.
        idleUntil { shown(activity) is NewsFragment }
        router.exit()
        idleUntil { shown(activity) is LiveFragment }

        router.navigate(NavigationRequests.intent(ShowActivity.starter("5")))
        val started = shadowOf(app()).nextStartedActivity
        assertEquals(ShowActivity::class.java.name, started.component!!.className)
        // Tested with a bitwise and, so other flags may be set on the intent as well.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun tutorialShowsUntilWatched() {
        assertTrue(ShouldShowTutorialUseCase())
        WhenTutorialWatchedUseCase()
        assertFalse(ShouldShowTutorialUseCase())
        // Watching stores this version string in settings, which is what the use case then reads
        // back as false.
        assertEquals("4.6.30", App.getSettings().tutorialShownForAppVersion.get())
    }
}

/**
 * Throws through !! when no fragment sits in the content container.
 */
fun shown(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!
