/*
 * Checks PageManager against a local HTTP server that returns a fixed front for one path and error
 * codes for the others. Each request path picks a status and body. The error helper loads a bundle
 * and keeps the Throwable that the Observable reports. The test checks one successful parse, a 415
 * mapped to FourFifteenException with the full URL, a 500 mapped to IOException, and a null bundle
 * mapped to NullPointerException.
 */
package com.evrerel.flagship.features.sections

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PageManagerTest {
    /**
     * Port 0 lets the OS pick a free loopback port, which the manager's base URL then reads back
     * from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/sections/") { exchange ->
            val (code, body) = when (exchange.requestURI.path) {
                "/sections/homepage" -> 200 to """{"name":"Top Stories","checksum":"c1","regions":{}}"""
                "/sections/interactive" -> 415 to ""
                else -> 500 to ""
            }
            // A length of -1 tells HttpServer that there is no body; for the JSON body the
            // character count equals the byte count because it is all ASCII.
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }
    private val manager = PageManager("http://127.0.0.1:${server.address.port}/sections")

    @After fun stop() = server.stop(0)

    /**
     * Blocks until the load ends and keeps the onError value; the !! throws if the load succeeded
     * instead of failing.
     */
    private fun error(bundle: String?): Throwable {
        var error: Throwable? = null
        manager.load(bundle, true).toBlocking().subscribe({}, { error = it })
        return error!!
    }

    @Test
    fun loadsPagesAndTellsWhyOneCantBeShown() {
        // The bundle "/homepage" is joined to the base URL, giving the path /sections/homepage,
        // which returns checksum "c1".
        assertEquals("c1", manager.load("/homepage", false).toBlocking().single().checksum)
        val unsupported = error("interactive")
        assertTrue(unsupported is PageManager.FourFifteenException)
        // The bundle had no leading slash, yet the reported URL still has one between "sections"
        // and "interactive".
        assertEquals("http://127.0.0.1:${server.address.port}/sections/interactive", (unsupported as PageManager.FourFifteenException).url())
        assertTrue(error("/broken") is IOException)
        assertTrue(error(null) is NullPointerException)
    }
}
