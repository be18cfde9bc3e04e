/*
 * Caches each station's schedule entries per date, built on first request from the model's weekly
 * schedule.
 */
package com.calravel.service

import com.calravel.model.Model
import com.calravel.rbm.data.Schedule
import java.util.concurrent.ConcurrentHashMap
import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.toJavaLocalDate

class StationsCacheService(private val model: Model) {
    private val schedules = ConcurrentHashMap<Pair<Int, LocalDate>, List<Schedule>>()

    // The station's weekly entries for that date's weekday, dated
    fun getLiveSchedule(stationId: Int, date: LocalDate): List<Schedule> = schedules.getOrPut(stationId to date) {
        // Matches on isoDayNumber, Monday 1 to Sunday 7, so schedule day values must use that
        // numbering.
        model.stationById(stationId).schedule
            .filter { it.day == date.dayOfWeek.isoDayNumber }
            .map { it.copy(date = date.toJavaLocalDate()) }
    }
}
