package com.calravel.pra.player

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.util.Log

import com.calravel.App
import com.calravel.R
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSources
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stations
import com.calravel.rbm.data.Stream
import com.calravel.rbm.data.endJavaLocalDayTime
import com.calravel.rbm.data.getBlocked
import com.calravel.rbm.data.startJavaLocalDayTime
import com.calravel.service.ProgramDataProvider
import com.calravel.service.StationsCacheService

import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

class SgRewind internal constructor(
    context: Context,
    private val playerImpl: PlayerImpl,
    private val stationsCacheService: StationsCacheService
) {

    companion object {
        var seeking = false
    }

    private val maxRewindDepthSeconds: Long
    /**
     * Both offsets are seconds relative to live and are never positive. Shift is where the shifted
     * stream starts, and seek is the current point.
     */
    private var rewindShiftSeconds: Long = 0
    private var rewindSeekSeconds: Long = 0
    private var sgRewindSchedule: List<Schedule>? = null

    init {
        // One minute is kept as a margin. For example, 120 minutes gives 7200 - 60 = 7140 s.
        maxRewindDepthSeconds =
            context.resources.getInteger(R.integer.sgRewindMaximumRewindDepthMinutes) * 60L - 60L
    }

    /**
     * For example, a shift of -600 gives 600000 ms, the span from shift start to live.
     */
    fun getDuration(): Long? {
        return if (noSgRewind()) {
            null
        } else -rewindShiftSeconds * 1000
    }


    fun getPosition(): Long? {
        if (noSgRewind()) {
            return null
        }
        if (sgRewindSchedule != null) {
            val now = Stations.currentJavaZdt(station).toLocalDateTime()
            val time = now.plusSeconds(rewindSeekSeconds)
            val schedule =
                sgRewindSchedule!!.firstOrNull { it.startJavaLocalDayTime()<=time && it.endJavaLocalDayTime()>=time }
            // If the current point lies in a blocked program that has already ended, playback
            // jumps to the next program and -1 is reported.
            if (schedule != null && schedule.getBlocked() && schedule.endJavaLocalDayTime() < now) {
                onPlayerPlaySgRewindNext()
                return -1L
            }
        }
        // Position is measured from the shift start. For example, shift -600 and seek -300 gives
        // 300000 ms.
        return -(rewindShiftSeconds - rewindSeekSeconds) * 1000
    }

    fun getBufferDuration(): Long? {
        return getDuration()
    }

    // Seeking past live is clamped to the live position (0)
    private fun setRewindSeekSeconds(input: Long) {
        if (input > 0) {
            Log.i("SgRewind", "SgRewind seek ahead of LIVE, reset to 0")
        }
        // The listener gets the clamped value before the field changes.
        val newValue = input.coerceAtMost(0)
        playerImpl.onSgRewindShiftChanged(newValue.toInt())
        rewindSeekSeconds = newValue
    }

    private val stream: Stream
        get() = playerImpl.stream!!

    private val station: Station
        get() = playerImpl.station!!

    fun onPlayerPlayLive() {
        if (noSgRewind()) {
            return
        }
        loadScheduleAsync()
    }

    fun onPlayerStop() {
        rewindShiftSeconds = 0
        setRewindSeekSeconds(0)
    }

    data class SkipStatus(val canSkipPrev: Boolean, val canSkipNext: Boolean)

    val sgRewindSkipStatus: SkipStatus?
        get() = if (noSgRewind()) {
            null
        } else if (playerImpl.isOnDemandMode) {
            // Prev is offered once the player has started, and next only while behind live.
            null
        } else SkipStatus(playerImpl.isStarted, rewindSeekSeconds < 0)

    fun onPlayerPlaySgRewindNext() {
        // At live there is nothing ahead to skip to.
        if (rewindSeekSeconds == 0L) {
            return
        }
        if (sgRewindSchedule == null) {
            App.toast("Schedule is not loaded yet")
            return
        }
        val now = Stations.currentJavaZdt(station).toLocalDateTime()
        val time = now.plusSeconds(rewindSeekSeconds)
        val schedule = sgRewindSchedule!!.firstOrNull { it.startJavaLocalDayTime().isAfter(time)  && !it.getBlocked() }
        var newValue: Long = 0
        // If there is no later unblocked program, or it has not started yet, the shift stays 0 and
        // playback returns to live.
        if (schedule != null && !schedule.startJavaLocalDayTime().isAfter(now)) {
            newValue = ChronoUnit.SECONDS.between(
                now,
                schedule.startJavaLocalDayTime()
            )
        }
        rewindShiftSeconds = newValue
        setRewindSeekSeconds(newValue)
        playShiftedUrl()
    }

    fun onPlayerPlaySgRewindPrev() {
        if (sgRewindSchedule == null) {
            App.toast("Schedule is not loaded yet")
            return
        }
        val now = Stations.currentJavaZdt(station).toLocalDateTime()
        // Stepping back 5 s means pressing prev near a program's start reaches the previous
        // program instead of restarting this one.
        val time = now.plusSeconds(rewindSeekSeconds).minusSeconds(5)
        var schedule = sgRewindSchedule!!.lastOrNull {
            it.startJavaLocalDayTime().isBefore(time)
                    && !it.getBlocked()
                    && ChronoUnit.SECONDS.between(
                it.endJavaLocalDayTime(), now
            ) <= maxRewindDepthSeconds
        }
        if (schedule==null){
            // Otherwise the earliest unblocked program whose start is still within the depth is
            // used.
            schedule= sgRewindSchedule!!.firstOrNull {
                !it.getBlocked()
                        && ChronoUnit.SECONDS.between(
                            it.startJavaLocalDayTime(),
                    now
                        ) <= maxRewindDepthSeconds
            }
        }
        if (schedule != null) {
            // A program that started beyond the depth plays from the oldest reachable point.
            rewindShiftSeconds = ChronoUnit.SECONDS.between(
                now,
                schedule.startJavaLocalDayTime()
            ).coerceAtLeast(
                -maxRewindDepthSeconds
            )
            setRewindSeekSeconds(rewindShiftSeconds)
            playShiftedUrl()
        } else {
            Log.i("SgRewind", "Can't find program time to play, skip operation")
        }
    }

    private fun loadScheduleAsync() {
        object : AsyncTask<Any?, Any?, Any?>() {
            override fun doInBackground(vararg params: Any?): Any? {
                return try {
                    loadSchedule()
                } catch (e: Exception) {
                    Log.w("SgRewind", "#loadScheduleAsync/doInBackground error", e)
                    null
                }
            }
        }.execute()
    }

    internal fun loadSchedule() {
        val station = playerImpl.station ?: return
        val today = Clock.System.now().toLocalDateTime(
            Stations.getKtxTimeZone(station) ?: TimeZone.currentSystemDefault()
        ).date
        val ordered = ProgramDataProvider.orderSchedules(stationsCacheService.getLiveSchedule(station.id, today))
        // Yesterday is prepended when today's schedule cannot cover the full rewind depth.
        if (!ensureSgRewindDepth(ordered)) {
            val yesterdaySchedule =
                ProgramDataProvider.orderSchedules(
                    stationsCacheService.getLiveSchedule(
                        station.id,
                        today.minus(1, DateTimeUnit.DAY),
                    )
                )
            sgRewindSchedule = yesterdaySchedule+ ordered
        } else {
            sgRewindSchedule = ordered
        }
    }

    private fun ensureSgRewindDepth(sgRewindSchedule: List<Schedule>): Boolean {
        val firstProgramDiffFromCurrentTimeSeconds =
            LocalTime.now(ZoneId.of(station.timeZone)).toSecondOfDay().toLong()
        return firstProgramDiffFromCurrentTimeSeconds >= maxRewindDepthSeconds
    }

    private fun isSgRewindReady(): Boolean {
        val stream = playerImpl.stream
        return (stream != null
                && stream.isAudioEngineSgRewind
                && isSgRewindUrl(stream.url!!))
    }

    private fun noSgRewind(): Boolean {
        return !isSgRewindReady()
    }


    private fun playShiftedUrl() {
        seeking = true
        playerImpl.playerLocal.prepare(
            SbtMediaSources.of(
                SbtMediaItem(
                    Uri.parse(
                        fixUrl(stream.url!!, -rewindSeekSeconds, 20)
                    )
                )
            )
        )
        playerImpl.playerLocal.setPlayWhenReady(true)
    }

    fun seek(posMs: Long): Boolean {
        if (noSgRewind()) {
            return false
        }
        // posMs is relative to the shift start. For example, shift -600 and 120000 ms gives -480.
        setRewindSeekSeconds(rewindShiftSeconds + posMs / 1000)
        playShiftedUrl()
        return true
    }

    fun seekRelative(deltaMs: Long): Boolean {
        if (noSgRewind()) {
            return false
        }
        setRewindSeekSeconds(rewindSeekSeconds + deltaMs / 1000)
        playShiftedUrl()
        return true
    }
}
