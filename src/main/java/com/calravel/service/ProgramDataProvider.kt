/*
 * Finds the schedule entry that covers the station's current local time. getCurrentProgram asks
 * StationsCacheService for today's dated live schedule. getCurrentProgramOrLoadInBg serves a
 * per-station cache and reloads it on an io thread when the cached program is missing or over. Its
 * first call for a station returns null, and later calls return what the load stored.
 */
package com.calravel.service

import com.calravel.App
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stations
import com.calravel.rbm.data.endJavaLocalDayTime
import com.calravel.rbm.data.startJavaLocalDayTime
import com.calravel.rbm.data.startJavaLocalTime
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.datetime.toKotlinLocalDate

object ProgramDataProvider {
    private val currentPrograms = ConcurrentHashMap<Int, Program>()

    @JvmStatic
    fun orderSchedules(schedules: List<Schedule>) = schedules.sortedBy { it.startJavaLocalTime() }

    @JvmStatic
    fun getCurrentProgram(station: Station): Program? {
        // Now is measured in the station's own zone, not the device's.
        val now = Stations.currentJavaZdt(station).toLocalDateTime()
        return App.ctx()!!.stationsCacheService.getLiveSchedule(station.id, now.toLocalDate().toKotlinLocalDate())
            .firstOrNull { it.covers(now) }?.let(::Program)
    }

    // The cached program while it covers now; otherwise what is cached, and a background load
    @JvmStatic
    fun getCurrentProgramOrLoadInBg(station: Station): Program? {
        val program = currentPrograms[station.id]
        if (program != null && program.schedule.covers(Stations.currentJavaZdt(station).toLocalDateTime())) {
            return program
        }
        // Stores a result only when a program is found; otherwise the old entry stays.
        Schedulers.io().scheduleDirect { getCurrentProgram(station)?.let { currentPrograms[station.id] = it } }
        // The ended program, or null, is returned until the background load replaces it.
        return program
    }

    private fun Schedule.covers(time: LocalDateTime) =
        !startJavaLocalDayTime().isAfter(time) && time.isBefore(endJavaLocalDayTime())
}
