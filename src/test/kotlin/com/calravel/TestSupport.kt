package com.calravel

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun app() = RuntimeEnvironment.getApplication() as App

// Serves the given bodies by path on a free local port; other paths answer 404.
fun serve(files: Map<String, String>): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
        val body = files[exchange.requestURI.path]?.toByteArray()
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (body != null) it.write(body) }
    }
    start()
}

val HttpServer.url get() = "http://127.0.0.1:${address.port}"

// Runs the main looper until the condition holds, while background threads finish their work.
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun station(id: Int) = app().model().stationById(id)

// A fixed-offset zone in which the local time now is hour:xx
fun zoneAt(hour: Int): String =
    java.time.ZoneOffset.ofHours(Math.floorMod(hour - java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).hour + 12, 24) - 12).id
