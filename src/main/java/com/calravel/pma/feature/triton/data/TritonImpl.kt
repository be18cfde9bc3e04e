/*
 * The methods are meant to be called in order. getSidebandMetadata queries the session's metadata
 * URL and yields a VAST URL. requestVastData downloads that VAST XML. assembleAdHtmlPage turns the
 * first Companion element into a page whose image links to its click-through. Every network call
 * blocks. getSidebandMetadata does no work until the Maybe is subscribed, and it reports failures
 * as Maybe errors.
 */
package com.calravel.pma.feature.triton.data

import android.net.Uri
import android.util.Log
import com.calravel.pma.feature.triton.entity.SidebandMetadata
import com.calravel.pma.feature.triton.entity.TritonSession
import io.reactivex.rxjava3.core.Maybe
import java.io.IOException
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONObject
import org.w3c.dom.Element

/**
 * The ad server's client: the stream's sideband metadata names a VAST document, whose companion
 * banner becomes the ad page.
 */
class TritonImpl {
    // Empty when the metadata names no VAST
    fun getSidebandMetadata(session: TritonSession): Maybe<SidebandMetadata> = Maybe.fromCallable {
        // Adds the session id as sbmid and keeps the existing query: a URL ending "?a=1" becomes
        // "?a=1&sbmid=" plus the id.
        val url = Uri.parse(session.provisioningResponse.sidebandMetadataUrl).buildUpon()
            .appendQueryParameter("sbmid", session.id).build().toString()
        // A null result from the callable completes the Maybe empty.
        JSONObject(URL(url).readText()).optString("vastUrl").ifEmpty { null }?.let(::SidebandMetadata)
    }

    fun requestVastData(metadata: SidebandMetadata): String? = try {
        // A malformed URL throws MalformedURLException, which is an IOException, so it also gives
        // null.
        URL(metadata.vastUrl).readText()
    } catch (e: IOException) {
        Log.w("TritonImpl", "VAST not loaded", e)
        null
    }

    fun assembleAdHtmlPage(vast: String): String? {
        // Malformed XML throws from parse to the caller.
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vast.byteInputStream())
        // Only the first Companion is used; without one, no page is built.
        val companion = document.getElementsByTagName("Companion").item(0) as Element? ?: return null
        fun text(tag: String) = companion.getElementsByTagName(tag).item(0)?.textContent?.trim()
        // Without an image there is no page; a missing click-through gives an empty href.
        val image = text("StaticResource") ?: return null
        return "<html><body style=\"margin:0\"><a href=\"${text("CompanionClickThrough").orEmpty()}\">" +
            "<img src=\"$image\" width=\"100%\"/></a></body></html>"
    }
}
