/*
 * prepare releases any earlier MediaPlayer and starts an asynchronous prepare. startIfReady starts
 * playback only once the prepared callback has fired and setPlayWhenReady(true) has been called,
 * in either order. Starting playback also clears the SgRewind seeking flag. SbtMediaSources.of
 * returns the item it is given unchanged.
 */
package com.calravel.player

import android.media.MediaPlayer
import android.net.Uri
import com.calravel.pra.player.SgRewind

class SbtMediaItem(val uri: Uri)

object SbtMediaSources {
    @JvmStatic
    fun of(item: SbtMediaItem) = item
}

/**
 * Plays one stream at a time over MediaPlayer.
 */
class LocalPlayer {
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var playWhenReady = false

    val isPlaying get() = mediaPlayer?.isPlaying == true

    fun prepare(source: SbtMediaItem) {
        // Releases the previous player first, so only one MediaPlayer ever exists.
        stop()
        mediaPlayer = MediaPlayer().apply {
            setDataSource(source.uri.toString())
            setOnPreparedListener {
                prepared = true
                startIfReady()
            }
            prepareAsync()
        }
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        startIfReady()
    }

    fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
        // playWhenReady is left as it was, so the next prepare starts on its own if play was
        // requested before.
        prepared = false
    }

    private fun startIfReady() {
        if (prepared && playWhenReady) {
            mediaPlayer!!.start()
            SgRewind.seeking = false
        }
    }
}
