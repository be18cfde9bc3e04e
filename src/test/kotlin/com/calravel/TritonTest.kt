/*
 * Tests the ad session flow. A provisioning URL leads to JSON naming a VAST URL, and the VAST's
 * companion ad becomes an HTML page that reaches the listener on the main looper. A session
 * stopped before its answer delivers nothing. A second test checks that a page is built only when
 * a companion image is present.
 */
package com.calravel

import android.os.Looper
import com.calravel.pma.feature.triton.data.SessionManagerImpl
import com.calravel.pma.feature.triton.data.TritonImpl
import com.calravel.pma.feature.triton.entity.LiveStreamUrl
import com.calravel.pma.feature.triton.entity.ProvisioningResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A companion with both an image and a click-through link, the case that yields an ad page.
 */
private const val COMPANION = "<Companion><StaticResource>http://ads/b.png</StaticResource>" +
    "<CompanionClickThrough>http://ads/go</CompanionClickThrough></Companion>"

@RunWith(RobolectricTestRunner::class)
class TritonTest {
    @Test
    fun sessionHandsMetadataAndAdPageToListener() {
        val files = mutableMapOf("/vast.xml" to "<VAST><Ad>$COMPANION</Ad></VAST>")
        val server = serve(files)
        // Added after the server starts because the body needs the server's own port; serve reads
        // this same map on each request.
        files["/sbm.json"] = """{"vastUrl": "${server.url}/vast.xml"}"""
        val manager = SessionManagerImpl(TritonImpl())
        val calls = mutableListOf<String>()
        manager.sessionListener = { metadata, html ->
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            calls += metadata.vastUrl + " " + html
        }
        manager.createSession(LiveStreamUrl(null), ProvisioningResponse("${server.url}/sbm.json"), null)
        manager.startSession()
        idleUntil { calls.isNotEmpty() }
        assertTrue(calls.single().startsWith("${server.url}/vast.xml <html>"))
        assertTrue(calls.single().contains("<a href=\"http://ads/go\"><img src=\"http://ads/b.png\""))

        // Stopped before the answer: the listener is not called
        manager.startSession()
        manager.stopSession()
        files["/vast.xml"] = "<VAST><Ad/></VAST>"
        manager.startSession()
        // A fixed wait instead of idleUntil, since the expected outcome is that nothing arrives.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, calls.size)
        server.stop(0)
    }

    @Test
    fun adPageNeedsCompanionImage() {
        val triton = TritonImpl()
        assertTrue(triton.assembleAdHtmlPage("<VAST>$COMPANION</VAST>")!!.contains("http://ads/b.png"))
        assertNull(triton.assembleAdHtmlPage("<VAST><Ad/></VAST>"))
        // A click-through alone, without a static image, gives no page.
        assertNull(triton.assembleAdHtmlPage("<VAST><Companion><CompanionClickThrough>x</CompanionClickThrough></Companion></VAST>"))
    }
}
