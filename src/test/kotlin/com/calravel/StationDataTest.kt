/*
 * Tests how a station's current program is chosen from its schedule and how the stations cache
 * picks entries by weekday. Also checks how the newest playlist song stays available only for a
 * limited time. The schedule tests pin the station's zone so the local time falls in the noon
 * program whatever the real clock says.
 */
package com.calravel

import android.os.Looper
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.rbm.data.Schedule
import java.time.Duration
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StationDataTest {
    @Test
    fun currentProgramComesFromTodaysSchedule() {
        val station = station(2).apply {
            timeZone = zoneAt(12)
            schedule = (1..7).flatMap { listOf(Schedule(it, "00:00", "11:00", "Early", false), Schedule(it, "11:00", "13:00", "Noon", false)) }
        }
        assertEquals("Noon", NowPlayingService.loadCurrentProgram(station)!!.title)
        // The V2 lookup returns null on its first call and a program only after background work
        // has been drained through the looper.
        assertNull(NowPlayingService.loadCurrentProgramV2(station))
        idleUntil { NowPlayingService.loadCurrentProgramV2(station) != null }
        assertEquals("Noon", NowPlayingService.loadCurrentProgramV2(station)!!.title)

        // 2026-12-19 is a Saturday, 2026-12-21 a Monday
        val cache = app().stationsCacheService
        // Index 3 holds different titles on Saturday and Monday, so the weekday filter decides
        // which title comes back.
        assertEquals("Weekend Matinee", cache.getLiveSchedule(1, LocalDate(2026, 12, 19))[3].title)
        assertEquals("Midday Music", cache.getLiveSchedule(1, LocalDate(2026, 12, 21))[3].title)
    }

    @Test
    fun snapshotSongExpiresWithItsPlaylist() {
        val server = serve(mapOf("/p.json" to """[{"title": "Newest", "programName": "Jazz"}, {"title": "Older"}]"""))
        val station = station(2).apply { playlistUrl = "${server.url}/p.json" }
        PlaylistDatasource.load(station)
        idleUntil { NowPlayingService.getMostRecentSongOrNull(station) != null }
        assertEquals("Newest", NowPlayingService.getMostRecentSongOrNull(station)!!.title)

        // Two simulated minutes make the snapshot lookup return null, while the datasource still
        // keeps the song for station 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertNull(NowPlayingService.getMostRecentSongOrNull(station))
        assertEquals("Newest", PlaylistDatasource.getMostRecentSong(2)!!.title)
        server.stop(0)
    }
}
