// Stand-in for the Velsarix push SDK's HTTP client (com.velsarix.android.http).
package com.velsarix.android.http

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

enum class HttpMethod { GET, POST }

/** Collects the parts of a request. */
class HttpRequestBuilder {
    var url: String? = null
    var method: HttpMethod = HttpMethod.GET
        private set
    var body: String? = null
        private set

    fun setMethod(method: HttpMethod, body: String?) {
        this.method = method
        this.body = body
    }
}

/** A request made from a [HttpRequestBuilder]. */
class HttpRequest(builder: HttpRequestBuilder) {
    val url: String = requireNotNull(builder.url) { "url not set" }
    val method = builder.method
    val body = builder.body
}

/** Sends requests off the caller's thread. */
interface HttpClient

/** HTTP client over HttpURLConnection; callbacks run on its worker thread. */
class HttpClientImpl : HttpClient {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Sends the request; a 2xx body goes to [onSuccess], anything else to [onError]. */
    fun enqueue(request: HttpRequest, onSuccess: (String) -> Unit, onError: (Exception) -> Unit) {
        executor.execute {
            val body = try {
                val connection = URL(request.url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = request.method.name
                    request.body?.let {
                        connection.doOutput = true
                        connection.outputStream.use { out -> out.write(it.toByteArray()) }
                    }
                    if (connection.responseCode / 100 != 2) throw java.io.IOException("HTTP ${connection.responseCode} for ${request.url}")
                    connection.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                onError(e)
                return@execute
            }
            onSuccess(body)
        }
    }
}
