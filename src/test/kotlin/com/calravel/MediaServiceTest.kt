/*
 * Drives the media browser service as a client would: it lists the root's children, then plays a
 * station, a segment and a search match through the session callback. After each step it checks
 * the shared audio service.
 */
package com.calravel

import androidx.media.ItemsResult
import com.calravel.pra.player.service.MediaService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MediaServiceTest {
    @Test
    fun listsAndPlaysStationsAndSegments() {
        // Each media source reports a 1000 ms duration, so the shadow player can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        val result = ItemsResult()
        service.onLoadChildren(service.onGetRoot("client", 0, null).rootId, result)
        val items = result.items!!
        assertEquals(listOf("Calravel One", "Ask the Mayor", "Garden Hour", "Calravel Two"), items.map { it.description.title })

        val controls = service.callback
        val player = App.getAudioService()
        // Item 3 is Calravel Two, hence station id 2; item 2 is an on-demand segment.
        controls.onPlayFromMediaId(items[3].mediaId, null)
        assertEquals(2, player.station!!.id)
        controls.onPlayFromMediaId(items[2].mediaId, null)
        assertEquals("Garden Hour", player.getSegment()!!.title)
        controls.onPlayFromSearch("one", null)
        assertEquals(listOf(1, true), listOf(player.station!!.id, player.isLiveMode))
        // Resets the shared provider so it does not carry into other tests; an earlier failed
        // assertion skips this line.
        ShadowMediaPlayer.resetStaticState()
    }
}
