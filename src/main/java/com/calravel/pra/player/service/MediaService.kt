package com.calravel.pra.player.service

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import com.calravel.App
import com.calravel.model.Model
import com.calravel.pra.player.PlayerImpl
import com.calravel.pra.player.service.dispatcher.MediaUriDispatcher

private val BASE_URI = Uri.parse("media://com.calravel/")

class MediaService : MediaBrowserServiceCompat() {
    private lateinit var session: MediaSessionCompat
    private lateinit var dispatcher: MediaUriDispatcher
    internal lateinit var callback: MediaSessionCompat.Callback

    override fun onCreate() {
        super.onCreate()
        val player = App.getAudioService()
        dispatcher = MediaUriDispatcher(Dispatcher::class.java, Dispatcher(App.ctx()!!.model(), player), BASE_URI) {
            BASE_URI.buildUpon().appendPath("search").appendPath(it).build()
        }
        callback = object : MediaSessionCompat.Callback() {
            override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) = dispatcher.requestPlaybackForId(mediaId)

            override fun onPlayFromSearch(query: String, extras: Bundle?) = dispatcher.requestPlaybackForSearch(query)

            override fun onStop() = player.stop()

            override fun onSkipToNext() = player.skipToNext()

            override fun onSkipToPrevious() = player.skipToPrevious()

            override fun onSeekTo(pos: Long) {
                player.seekTo(pos)
            }
        }
        session = MediaSessionCompat(this, "MediaService")
        session.setCallback(callback)
        // Published in onCreate so the session exists before any client connects.
        sessionToken = session.sessionToken
    }

    // Every client gets the same root, whatever its package or hints.
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) =
        BrowserRoot(uri("stations"), null)

    override fun onLoadChildren(parentId: String, result: Result<List<MediaItem>>) =
        dispatcher.requestMediaItems(parentId, result)

    override fun onDestroy() {
        session.release()
        super.onDestroy()
    }

    /**
     * The methods that media ids name; each station's live stream and on-demand segments are playable items.
     */
    class Dispatcher(private val model: Model, private val player: PlayerImpl) {
        /**
         * Station 3 with two segments yields .../live/3, .../segment/3/0 and .../segment/3/1.
         */
        fun stations(): List<MediaItem> = model.stations.flatMap { station ->
            listOf(item(uri("live", "${station.id}"), station.name)) + station.segments.mapIndexed { i, segment ->
                item(uri("segment", "${station.id}", "$i"), segment.title)
            }
        }

        fun live(id: String) = Runnable { player.playLive(station(id)) }

        /**
         * A non-numeric or out-of-range index throws.
         */
        fun segment(stationId: String, index: String) = Runnable { player.playOnDemand(station(stationId).segments[index.toInt()]) }

        fun search(query: String) = Runnable {
            // Plays the first station whose name contains the query, ignoring case; with no match
            // it does nothing.
            model.stations.firstOrNull { it.name.contains(query, ignoreCase = true) }?.let(player::playLive)
        }

        /**
         * Non-numeric ids throw NumberFormatException; unknown ones throw from stationById.
         */
        private fun station(id: String) = model.stationById(id.toInt())

        private fun item(mediaId: String, title: String?) = MediaItem(
            MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(title).build(), MediaItem.FLAG_PLAYABLE
        )
    }
}

private fun uri(vararg path: String) = path.fold(BASE_URI.buildUpon()) { b, p -> b.appendPath(p) }.build().toString()
