/*
 * Publishes the now-playing program name and current song as LiveData, kept current by a
 * main-thread polling loop, by player callbacks and by a local playlist-update broadcast. The
 * polling loop reposts itself every 500 ms with this object as its token, so stopTimer cancels
 * every pending run at once. In on-demand mode the name is the segment title. In live mode it
 * comes from the playlist's most recent song or from the current program, depending on a resource
 * flag. Two forever-observers react to name changes by requesting a playlist refresh and by
 * updating the notification, and release unregisters the receiver and stops the loop.
 */
package com.calravel.pma.feature.nowplaying.entity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import androidx.core.os.HandlerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.annimon.stream.Optional
import com.google.common.base.Strings
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.android.app.Ctx
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.getPlaylistThumbnailElementOverlayOptional
import com.calravel.pra.player.Player
import com.calravel.pra.player.SgRewind
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.service.ProgramDataProvider
import io.reactivex.rxjava3.disposables.Disposable

class NowPlayingService(app: BaseApp) {
    private val handler: Handler
    private var receiver: BroadcastReceiver? = null
    private var programRequest: Disposable? = null

    internal val programNameCache: SparseArray<String> = SparseArray()

    @JvmField
    val currentSong: MutableLiveData<SongInfo> = MutableLiveData()

    @JvmField
    val programName: MutableLiveData<String> = MutableLiveData()

    // Program instance for Live, loaded asynchronously
    @JvmField
    var currentLiveProgram: Program? = null

    /**
     * Each run reposts itself, so calling this again without stopTimer starts a second chain of
     * runs.
     */
    fun startTimer() {
        scheduleNextProgramNameUpdate()
    }

    fun stopTimer() {
        // Removes every callback posted with this object as token, which ends the self-repeating
        // loop.
        handler.removeCallbacksAndMessages(this)
    }

    private fun scheduleNextProgramNameUpdate() {
        // Passing this as the token lets stopTimer cancel the run without holding the Runnable.
        HandlerCompat.postDelayed(handler, Runnable { updateNowPlayingTextAsync() }, this, 500L)
    }

    internal fun updateNowPlayingTextAsync() {
        // Rescheduling first keeps the loop alive even when this run returns early, such as when
        // no live station is found.
        scheduleNextProgramNameUpdate()

        // TODO a better approach may be to schedule a timer with a one shot
        //          and reschedule the timer in the updateTask.
        //          This will ensure we can time the next task to happen at the minute
        //          rollover, assuming these task put on the UI thread don't take too long.
        //
        val ctx: Context = App.ctx()!!
        val audioService = App.getAudioService()

        // With a null segment the name is left unchanged.
        if (audioService.isOnDemandMode) {
            val segment = audioService.getSegment()
            if (segment != null) {
                programName.setValue(segment.title)
            }
        } else {
            // With no station the name stays as it was, and the next run is already posted.
            val station = identifyLiveStation() ?: return
            val newValue: String?
            // LIVE mode
            if (isProgramPanelEnabled(ctx)) {
                // With no recent song the name becomes null.
                val mostRecentSong = PlaylistDatasource.getMostRecentSong(station.getId())
                newValue = mostRecentSong?.programName
            } else {
                currentLiveProgram = loadCurrentProgramV2(station)
                // A null program shows "..." until a later tick finds one.
                newValue = currentLiveProgram?.title ?: "..."
            }

            // Setting only on change stops the observers below from firing on every 500 ms tick.
            if (newValue != programName.getValue()) {
                programName.setValue(newValue)
            }
        }
    }

    fun onAudioServiceCreated(audioService: Player) {
        audioService.addCallback(object : Player.Callback {
            override fun onSwitchToLive(station: Station) {
                // This run reschedules itself, so switching to live also restarts the loop that
                // the on-demand switch stopped.
                updateNowPlayingTextAsync()
            }

            override fun onSwitchToOnDemand(segment: Segment) {
                // In on-demand mode the name is set once here and the loop is stopped.
                programName.setValue(segment.title)
                stopTimer()
            }
        })
    }

    fun release() {
        // Non-null only when init registered it because the program panel flag was set.
        if (receiver != null) {
            val ctx = App.ctx()!!
            ctx.unregisterLocalReceiver(receiver)
        }
        stopTimer()
    }

    init {
        // Both observers are process-wide objects, so every instance of this service shares
        // SmallListUpdater's oldValue.
        programName.observeForever(SmallListUpdater)
        programName.observeForever(NotificationUpdater)

        if (isProgramPanelEnabled(app)) {
            receiver = UpdPlaylistBroadcastReceiver()
            app.registerLocalReceiver(receiver, "com.calravel.updateplaylistbroadcast")
        }
        // LiveData.setValue must run on the main thread, which is why the loop's handler uses the
        // main looper.
        handler = Handler(Looper.getMainLooper())
    }

    inner class UpdPlaylistBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onReceiveUpdatePlaylistBroadcast()
        }
    }

    /**
     * currentSong is updated in any mode, but programName only in live mode. With no recent song
     * the live name becomes an empty string, not null.
     */
    fun onReceiveUpdatePlaylistBroadcast() {
        val station = App.getAudioService().station
        val isLiveMode = App.getAudioService().isLiveMode
        if (station == null) {
            Log.d("NowPlayingService", "Station is null, skipping update Now Playing from Playlist")
            return
        }

        val mostRecentSong = PlaylistDatasource.getMostRecentSong(station.getId())
        if (mostRecentSong == null) {
            if (isLiveMode) {
                programName.setValue("")
            }
        } else {
            currentSong.setValue(mostRecentSong)
            if (isLiveMode) {
                programName.setValue(mostRecentSong.programName)
            }
        }
    }

    private object SmallListUpdater : Observer<String> {
        var oldValue: String? = null
        override fun onChanged(newValue: String?) {
            // A null does not reset oldValue, so the sequence A, null, A sends only one broadcast.
            if (newValue == null) return
            if (newValue != oldValue) {
                PlaylistDatasource.sendBroadcast(false)
            }
            oldValue = newValue
        }
    }

    private object NotificationUpdater : Observer<String> {
        override fun onChanged(newValue: String?) {
            val player = App.getAudioService()
            val station = player.station
            station ?: return
            // don't update metadata information when playlist data is available
            if ((player.isPlaying || player.sgRewindSkipStatus != null && SgRewind.seeking) &&
                PlaylistDatasource.getPlaylist(station.getId()).isEmpty()
            ) {
                val title = newValue ?: ""
                val stationName = station.name
                Log.d("NotificationHelper", "PlayerControl")
                val overlay: ElementOverlay? = getPlaylistThumbnailElementOverlayOptional(station)
                // With no overlay the thumbnail is null, and an overlay with a null value gives an
                // empty string.
                val thumbnail = if (overlay != null) Strings.nullToEmpty(overlay.value) else null
                val ctx = App.ctx()!!
                ctx.notification().update(stationName, title, thumbnail, null)
            }
        }
    }

    companion object {
        @JvmStatic
        fun isProgramPanelEnabled(ctx: Context): Boolean {
            return ctx.resources.getBoolean(R.bool.useLiveStreamForNowPlaying)
        }

        @JvmStatic
        @Deprecated(message = "use {@link #isProgramPanelEnabled(Context)}", replaceWith = ReplaceWith(expression = "isProgramPanelEnabled(Ctx.get())", "com.calravel.pma.feature.nowplaying.entity.NowPlayingService.Companion.isProgramPanelEnabled", "com.calravel.commons.android.app.Ctx"))
        fun isProgramPanelEnabled(): Boolean {
            val ctx = Ctx.get()
            return isProgramPanelEnabled(ctx)
        }

        @JvmStatic
        fun isScheduleViewShowing(): Boolean {
            // The schedule view shows exactly when the program panel flag is off.
            return !isProgramPanelEnabled()
        }

        fun getPlayingSong(): Optional<SongInfo?> {
            // Empty when no station is selected. Otherwise the same staleness rule as
            // getMostRecentSongOrNull applies.
            val station = App.getAudioService().station
                    ?: return Optional.empty()
            return getMostRecentSong(station)
        }

        @Deprecated("Uses java API", ReplaceWith("Optional.ofNullable(getMostRecentSongOrNull(station))", "com.annimon.stream.Optional", "com.calravel.pma.feature.nowplaying.entity.NowPlayingService.Companion.getMostRecentSongOrNull"))
        fun getMostRecentSong(station: Station): Optional<SongInfo?> {
            return Optional.ofNullable(getMostRecentSongOrNull(station))
        }

        fun getMostRecentSongOrNull(station: Station): SongInfo? {
            val stationId = station.getId()
            val format = station.displayLiveStreamFormat
            // For snapshot or ICY-metadata formats, playlist data that is not current yields null
            // instead of an old song. Other formats return the datasource's song as is, and a null
            // format throws.
            if ((format!!.isSnapshot || format === NpDataFormat.ICY_METADATA) && !PlaylistDatasource.isPlaylistSongDataActual(stationId)) {
                return null
            }
            return PlaylistDatasource.getMostRecentSong(stationId)
        }

        @JvmStatic
        fun identifyLiveStation(): Station? {
            val audioService = App.getAudioService()
            // Falls back to the selected station unless the player is in live mode, started, and
            // has a playing station.
            return if (!audioService.isLiveMode || !audioService.isStarted || audioService.currentlyPlayingStation == null) {
                audioService.station
            } else {
                audioService.currentlyPlayingStation
            }
        }

        @JvmStatic
        fun loadCurrentProgram(station: Station): Program? {
            return ProgramDataProvider.getCurrentProgram(station)
        }

        @JvmStatic
        fun loadCurrentProgramV2(station: Station): Program? {
            return ProgramDataProvider.getCurrentProgramOrLoadInBg(station)
        }
    }
}
