/*
 * Live mode is a set station and stream; on-demand mode is a set segment. Each play method first
 * calls stop, which releases LocalPlayer, tells SgRewind and ends the ad session. It then sets the
 * state, starts LocalPlayer and notifies callbacks. A live play also records the station in the
 * model, loads its playlist and starts an ad session when the stream has a sideband metadata URL.
 * Seeking, skipping, duration and position are delegated to SgRewind.
 */
package com.calravel.pra.player

import android.net.Uri
import android.util.Log
import com.calravel.App
import com.calravel.player.LocalPlayer
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSources
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.triton.entity.LiveStreamUrl
import com.calravel.pma.feature.triton.entity.ProvisioningResponse
import com.calravel.pma.feature.triton.entity.SessionManager
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stream
import com.calravel.service.StationsCacheService

/**
 * The app's audio service: plays a station live, with SgRewind on a rewindable stream, or a segment on demand.
 */
class PlayerImpl(
    private val app: App,
    stationsCacheService: StationsCacheService,
    private val sessionManager: SessionManager,
) : Player {
    /**
     * Callbacks are kept for the player's lifetime; a callback added twice is notified twice.
     */
    private val callbacks = mutableListOf<Player.Callback>()
    /**
     * Initializers run top to bottom, so playerLocal and the state fields below are not yet set
     * while SgRewind is constructed with this.
     */
    private val sgRewind = SgRewind(app, this, stationsCacheService)
    val playerLocal = LocalPlayer()

    var station: Station? = null
        private set
    // The live stream; null in on-demand mode
    var stream: Stream? = null
        private set
    /**
     * Non-null exactly in on-demand mode.
     */
    private var segment: Segment? = null

    /**
     * True from a play request until stop, whether or not sound has started; isPlaying asks
     * MediaPlayer instead.
     */
    var isStarted = false
        private set
    val isPlaying get() = playerLocal.isPlaying
    val isOnDemandMode get() = segment != null
    /**
     * After playOnDemand the last live station stays set, but the segment makes this false.
     */
    val isLiveMode get() = station != null && segment == null
    /**
     * Null unless in live mode with MediaPlayer actually playing.
     */
    val currentlyPlayingStation get() = station.takeIf { isLiveMode && isPlaying }
    val sgRewindSkipStatus get() = sgRewind.sgRewindSkipStatus

    override fun addCallback(callback: Player.Callback) {
        callbacks += callback
    }

    fun getSegment() = segment

    fun playLive(station: Station) {
        // Ends the old playback and ad session before the new state is set.
        stop()
        val stream = station.stream
        this.station = station
        this.stream = stream
        segment = null
        // MainActivity opens on this station when it is created.
        app.model().liveSelectedStation = station
        // The stream URL must be non-null.
        play(stream.url!!)
        callbacks.forEach { it.onSwitchToLive(station) }
        sgRewind.onPlayerPlayLive()
        PlaylistDatasource.load(station)
        // Only streams with a sideband metadata URL get an ad session; no banner formats are
        // passed.
        stream.sidebandMetadataUrl?.let {
            sessionManager.createSession(LiveStreamUrl(stream.url), ProvisioningResponse(it), null)
            sessionManager.startSession()
        }
    }

    fun playOnDemand(segment: Segment) {
        stop()
        // station stays as it was, so it still names the last live station.
        stream = null
        this.segment = segment
        play(segment.url!!)
        callbacks.forEach { it.onSwitchToOnDemand(segment) }
    }

    /**
     * Also run at the start of each play method. The session is stopped before it is cleared.
     */
    fun stop() {
        playerLocal.stop()
        isStarted = false
        sgRewind.onPlayerStop()
        sessionManager.stopSession()
        sessionManager.clearSession()
    }

    fun skipToNext() = sgRewind.onPlayerPlaySgRewindNext()

    fun skipToPrevious() = sgRewind.onPlayerPlaySgRewindPrev()

    fun seekTo(posMs: Long) = sgRewind.seek(posMs)

    fun seekRelative(deltaMs: Long) = sgRewind.seekRelative(deltaMs)

    fun getDuration() = sgRewind.getDuration()

    fun getPosition() = sgRewind.getPosition()

    /**
     * The shift is only logged.
     */
    fun onSgRewindShiftChanged(shiftSeconds: Int) {
        Log.d("PlayerImpl", "SgRewind plays $shiftSeconds s from live")
    }

    /**
     * isStarted becomes true before prepare; setPlayWhenReady(true) makes LocalPlayer start as
     * soon as preparation completes.
     */
    private fun play(url: String) {
        isStarted = true
        playerLocal.prepare(SbtMediaSources.of(SbtMediaItem(Uri.parse(url))))
        playerLocal.setPlayWhenReady(true)
    }
}

// The rewind server sends the stream from offsetSeconds behind live, burstSeconds of it at once.
fun fixUrl(url: String, offsetSeconds: Long, burstSeconds: Int): String = Uri.parse(url).buildUpon()
    .appendQueryParameter("offset", offsetSeconds.toString())
    .appendQueryParameter("burst", burstSeconds.toString())
    .build().toString()

/**
 * True only when the sgrewind query value is exactly "1": "?sgrewind=1" gives true,
 * "?sgrewind=true" gives false.
 */
fun isSgRewindUrl(url: String) = Uri.parse(url).getQueryParameter("sgrewind") == "1"
