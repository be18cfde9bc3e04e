/*
 * Parses the bundled stations.json asset once, at construction, into the station list and the
 * menu. station() maps each entry to a Station. It expands every schedule entry into one Schedule
 * per listed day and turns missing or empty optional strings into null.
 */
package com.calravel.model

import android.content.Context
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stream
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stations and the app menu, read once from assets/stations.json.
 */
class Model(context: Context) {
    /**
     * Declared first because property initializers run in order and the lines below read it;
     * malformed JSON throws from the constructor.
     */
    private val json = JSONObject(context.assets.open("stations.json").bufferedReader().use { it.readText() })

    val stations: List<Station> = json.getJSONArray("stations").objects().map(::station)

    // Pairs of destination path and title resource name
    val menu = json.getJSONArray("menu").objects().map { it.getString("key") to it.getString("title") }

    /**
     * Null when no station is primary; if several are, the first in file order wins.
     */
    val primaryStation: Station? = stations.firstOrNull { it.primary }

    var liveSelectedStation: Station? = primaryStation

    /**
     * Throws NoSuchElementException for an unknown id.
     */
    fun stationById(id: Int): Station = stations.first { it.id == id }

    private fun station(o: JSONObject) = Station().apply {
        id = o.getInt("id")
        name = o.getString("name")
        timeZone = o.getString("timeZone")
        primary = o.optBoolean("primary")
        donateUrl = o.text("donateUrl")
        playlistUrl = o.text("playlistUrl")
        playlistThumbnail = o.text("playlistThumbnail")?.let(::ElementOverlay)
        displayLiveStreamFormat = NpDataFormat.valueOf(o.getString("displayLiveStreamFormat"))
        stream = o.getJSONObject("stream").let {
            Stream(it.getString("url"), it.optBoolean("sgRewind"), it.text("sidebandMetadataUrl"))
        }
        // An entry with days [1, 3] yields two Schedules that share start, end, title and blocked.
        schedule = o.getJSONArray("schedule").objects().flatMap { e ->
            val days = e.getJSONArray("days")
            (0 until days.length()).map {
                Schedule(days.getInt(it), e.getString("start"), e.getString("end"), e.text("title"), e.optBoolean("blocked"))
            }
        }
        // Segments are optional, unlike stream and schedule, which throw when absent.
        segments = (o.optJSONArray("segments") ?: JSONArray()).objects().map {
            Segment(it.getString("title"), it.getString("url"), it.text("author"))
        }
    }

    private fun JSONObject.text(name: String) = optString(name).ifEmpty { null }
}

internal fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
