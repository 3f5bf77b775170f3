/*
 * Checks how DownloadErrorHolder.fromVolleyError maps Volley errors to DownloadError. A 404 or 503
 * status wins over the error's class, a 500 status falls to UNKNOWN, a NetworkError with 502
 * becomes NETWORK_ERROR, and the status-less NoConnectionError, TimeoutError and ParseError map by
 * their kind.
 */
package com.sollario.downloads.components

import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.sollario.downloads.components.DownloadErrorHolder.DownloadError
import org.junit.Assert.assertEquals
import org.junit.Test

class DownloadErrorHolderTest {
    /**
     * A response with an empty body that carries only the status code under test.
     */
    private fun response(status: Int) = NetworkResponse(status, ByteArray(0), false, 0L, emptyList())

    @Test
    fun statusCodesComeBeforeTheErrorKind() {
        // A NetworkError carrying a 404 still gives CONTENT_UNAVAILABLE, which shows the status is
        // looked at before the error type.
        assertEquals(DownloadError.CONTENT_UNAVAILABLE, DownloadErrorHolder.fromVolleyError(NetworkError(response(404))))
        assertEquals(DownloadError.SERVICE_UNAVAILABLE, DownloadErrorHolder.fromVolleyError(ServerError(response(503))))
        assertEquals(DownloadError.UNKNOWN, DownloadErrorHolder.fromVolleyError(ServerError(response(500))))
        // With a 502 no status rule applies, so the NetworkError class decides.
        assertEquals(DownloadError.NETWORK_ERROR, DownloadErrorHolder.fromVolleyError(NetworkError(response(502))))
        assertEquals(DownloadError.NO_CONNECTION, DownloadErrorHolder.fromVolleyError(NoConnectionError()))
        assertEquals(DownloadError.CONNECTION_TIMEOUT, DownloadErrorHolder.fromVolleyError(TimeoutError()))
        assertEquals(DownloadError.UNKNOWN, DownloadErrorHolder.fromVolleyError(ParseError()))
    }
}
