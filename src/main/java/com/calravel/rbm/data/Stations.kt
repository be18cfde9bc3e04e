/*
 * Time helpers for a station's configured zone: currentJavaZdt throws a DateTimeException for an
 * invalid zone id, while getKtxTimeZone returns null instead.
 */
package com.calravel.rbm.data

import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.datetime.IllegalTimeZoneException
import kotlinx.datetime.TimeZone

object Stations {
    @JvmStatic
    fun currentJavaZdt(station: Station): ZonedDateTime = ZonedDateTime.now(ZoneId.of(station.timeZone))

    @JvmStatic
    fun getKtxTimeZone(station: Station): TimeZone? =
        try { TimeZone.of(station.timeZone) } catch (e: IllegalTimeZoneException) { null }
}
