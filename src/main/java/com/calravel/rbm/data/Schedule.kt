package com.calravel.rbm.data

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * An entry of a station's weekly schedule: [day] is the ISO day of week (1 is Monday), [start] and
 * [end] are "HH:mm". [date] is set on the entries of one day's schedule.
 */
data class Schedule(
    val day: Int, val start: String, val end: String, val title: String?, val blocked: Boolean,
    val date: LocalDate? = null
)

fun Schedule.startJavaLocalTime(): LocalTime = LocalTime.parse(start)

fun Schedule.endJavaLocalTime(): LocalTime = LocalTime.parse(end)

fun Schedule.startJavaLocalDayTime(): LocalDateTime = date!!.atTime(startJavaLocalTime())

fun Schedule.endJavaLocalDayTime(): LocalDateTime = date!!.atTime(endJavaLocalTime())

fun Schedule.getBlocked() = blocked
