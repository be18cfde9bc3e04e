package com.calravel

import android.app.Notification
import android.app.NotificationManager
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pra.player.SgRewind
import com.calravel.pra.player.fixUrl
import com.calravel.rbm.data.Schedule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val sources = mutableListOf<DataSource>()
    private val player = App.getAudioService()

    @Before
    fun recordSources() = ShadowMediaPlayer.setMediaInfoProvider {
        sources += it
        ShadowMediaPlayer.MediaInfo(1000, 0)
    }

    @After
    fun reset() = ShadowMediaPlayer.resetStaticState()

    private fun rewindStation(hour: Int, vararg programs: Pair<String, String>) = station(1).apply {
        timeZone = zoneAt(hour)
        schedule = (1..7).flatMap { day -> programs.map { Schedule(day, it.first, it.second, it.first, it.first == "11:40") } }
    }

    // Skips back once the schedule is loaded; returns the duration, in seconds, and checks the URL asked for it
    private fun skipBack(): Long {
        idleUntil { player.skipToPrevious(); player.getDuration()!! > 0 }
        val seconds = player.getDuration()!! / 1000
        assertEquals(DataSource.toDataSource(fixUrl(player.stream!!.url!!, seconds, 20)), sources.last())
        return seconds
    }

    @Test
    fun rewindSkipsSeeksAndStops() {
        // Local time 12:xx; the 11:40 program is blocked
        player.playLive(rewindStation(12, "00:00" to "11:40", "11:40" to "11:50", "11:50" to "23:59"))
        // A minute back from live: next is offered, and returns to live
        player.seekRelative(-60_000)
        assertEquals(SgRewind.SkipStatus(true, true), player.sgRewindSkipStatus)
        idleUntil { player.skipToNext(); sources.last() == DataSource.toDataSource(fixUrl(player.stream!!.url!!, 0, 20)) }
        val sinceCurrentStart = skipBack()
        assertTrue(sinceCurrentStart in 600..4200)
        assertEquals(0L, player.getPosition())
        assertEquals(SgRewind.SkipStatus(true, true), player.sgRewindSkipStatus)
        // Back past the blocked program, to the oldest point the depth allows, then on to the next unblocked one
        player.skipToPrevious()
        assertEquals(7140_000L, player.getDuration())
        player.skipToNext()
        assertTrue(player.getDuration()!! / 1000 - sinceCurrentStart in 0..2)
        player.seekTo(7200_000)
        assertEquals(player.getDuration(), player.getPosition())
        assertEquals(DataSource.toDataSource(fixUrl(player.stream!!.url!!, 0, 20)), sources.last())
        player.stop()
        assertEquals(0L, player.getDuration())

        player.playLive(station(2))
        assertNull(player.getDuration())
    }

    @Test
    fun rewindReachesYesterdayEarlyInTheDay() {
        player.playLive(rewindStation(1, "00:00" to "23:59"))
        val sinceMidnight = skipBack()
        // Yesterday's program started beyond the depth
        player.skipToPrevious()
        assertEquals(7140_000L, player.getDuration())
        // Next goes on to today's program
        player.skipToNext()
        assertTrue(player.getDuration()!! / 1000 - sinceMidnight in 0..2)
    }

    @Test
    fun rewindKeepsOutOfYesterdaysBlockedProgram() {
        // Local time 01:xx; the 11:40 program, yesterday's last, is blocked
        player.playLive(rewindStation(1, "00:00" to "11:40", "11:40" to "23:59"))
        val sinceMidnight = skipBack()
        // Yesterday's open program ended beyond the depth, so prev stays at today's start
        player.skipToPrevious()
        assertTrue(player.getDuration()!! / 1000 - sinceMidnight in 0..2)
        // Ten minutes back is in the blocked program, which has ended: playback goes on to today's start
        player.seekRelative(-600_000)
        assertEquals(-1L, player.getPosition())
        assertTrue(player.getDuration()!! / 1000 - sinceMidnight in 0..2)
    }

    @Test
    fun nowPlayingFollowsPlaylistSegmentAndNotifies() {
        val server = serve(mapOf("/p.json" to """[{"title": "A", "programName": "Jazz Hour"}]""", "/empty.json" to "[]"))
        val programName = app().nowPlayingService.programName
        player.playLive(station(2).apply { playlistUrl = "${server.url}/p.json" })
        idleUntil { programName.value == "Jazz Hour" }
        player.playOnDemand(station(1).segments[0])
        assertEquals("Ask the Mayor", programName.value)

        player.playLive(station(1).apply { playlistUrl = "${server.url}/empty.json" })
        idleUntil { player.isPlaying && PlaylistDatasource.isPlaylistSongDataActual(1) }
        programName.value = "Evening Jazz"
        val notifications = shadowOf(app().getSystemService(NotificationManager::class.java)).allNotifications
        val extras = notifications.single().extras
        assertEquals("Calravel One", extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals("Evening Jazz", extras.getCharSequence(Notification.EXTRA_TEXT))
        server.stop(0)
    }
}
