/*
 * load fetches on an io thread and stores the list and its load time per station id in concurrent
 * maps, so readers on other threads see whole lists. After a successful load it broadcasts an
 * update with playlistLoaded true. A failed load is logged and keeps the previous list and time.
 * Readers get an empty list before the first load, and data counts as fresh for 60 seconds on the
 * monotonic elapsedRealtime clock, so wall-clock changes do not affect it.
 */
package com.calravel.pma.feature.nowplaying.data

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calravel.commons.android.app.Ctx
import com.calravel.model.objects
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.Station
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray

/**
 * Each station's playlist: a JSON list of songs, newest first, fetched from its playlistUrl.
 */
object PlaylistDatasource {
    private const val REFRESH_INTERVAL_MS = 60_000L
    private val playlists = ConcurrentHashMap<Int, List<SongInfo>>()
    private val loadedAt = ConcurrentHashMap<Int, Long>()

    @JvmStatic
    fun load(station: Station) {
        // A station without a playlist URL loads nothing and sends no broadcast.
        val url = station.playlistUrl ?: return
        Schedulers.io().scheduleDirect {
            try {
                // readText blocks, which is why this runs on the io scheduler; a missing song
                // field becomes an empty string.
                playlists[station.id] = JSONArray(URL(url).readText()).objects().map {
                    SongInfo(it.optString("title"), it.optString("artist"), it.optString("programName"))
                }
                loadedAt[station.id] = SystemClock.elapsedRealtime()
                // Sent from the io thread; LocalBroadcastManager delivers it to registered
                // receivers on the main thread.
                sendBroadcast(true)
            } catch (e: Exception) {
                // Catches network, HTTP and JSON failures alike.
                Log.w("PlaylistDatasource", "Playlist of station ${station.id} not loaded", e)
            }
        }
    }

    @JvmStatic
    fun getPlaylist(stationId: Int): List<SongInfo> = playlists[stationId].orEmpty()

    @JvmStatic
    fun getMostRecentSong(stationId: Int): SongInfo? = getPlaylist(stationId).firstOrNull()

    @JvmStatic
    fun isPlaylistSongDataActual(stationId: Int) =
        loadedAt[stationId]?.let { SystemClock.elapsedRealtime() - it < REFRESH_INTERVAL_MS } == true

    // A loaded playlist sends true; a changed program name sends false, for the small list
    @JvmStatic
    fun sendBroadcast(playlistLoaded: Boolean) {
        // Ctx.get() requires BaseApp.onCreate to have run.
        LocalBroadcastManager.getInstance(Ctx.get())
            .sendBroadcast(Intent("com.calravel.updateplaylistbroadcast").putExtra("playlistLoaded", playlistLoaded))
    }
}

/**
 * Null when the station JSON has no playlistThumbnail.
 */
fun getPlaylistThumbnailElementOverlayOptional(station: Station): ElementOverlay? = station.playlistThumbnail
