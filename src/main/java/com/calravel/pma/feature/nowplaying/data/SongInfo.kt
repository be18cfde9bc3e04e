/*
 * Song entry with value equality; loaded fields are empty strings when absent.
 */
package com.calravel.pma.feature.nowplaying.data

data class SongInfo(val title: String?, val artist: String?, val programName: String?)
