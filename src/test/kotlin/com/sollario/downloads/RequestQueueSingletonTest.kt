/*
 * Exercises RequestQueueSingleton's download path against a local FileServer. It covers a first
 * network fetch, writing the received entry to a file, a refetch, falling back to the disk cache
 * once the server is gone, the NO_CONNECTION failure for a URL never cached, and the immediate
 * cache hit in offline mode. Recorder turns each listener outcome into a string, and await polls
 * until the expected number of outcomes has arrived. tearDown stops the server, turns offline mode
 * off and clears the singleton, so state does not carry into the next test.
 */
package com.sollario.downloads

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.android.volley.Cache
import com.sollario.downloads.components.DownloadErrorHolder
import com.sollario.downloads.interfaces.Listeners
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import replacement.server.FileServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RequestQueueSingletonTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = FileServer()

    @After
    fun tearDown() {
        server.stop()
        NetworkHandler.setOfflineMode(false)
        // Cleared along with offline mode, so the queue initialised with this test's cache folder
        // is not reused.
        RequestQueueSingleton.instance = null
    }

    /**
     * Records a success as cached or network and a failure as the DownloadError's name, keeping
     * the last success entry so the cache checks can read its data.
     */
    private class Recorder : Listeners.DownloadListener {
        val results = ArrayList<String>()
        var entry: Cache.Entry? = null
        override fun onSuccess(url: String, isCached: Boolean, entry: Cache.Entry) {
            results += if (isCached) "cached" else "network"
            this.entry = entry
        }
        override fun onFailure(url: String, error: DownloadErrorHolder.DownloadError) { results += error.name }
        override fun onAddedToDownloadQueue() {}
    }

    /**
     * Waits up to 10 seconds, idling the main looper every 10 ms so delivered callbacks run, then
     * asserts that exactly count results arrived.
     */
    private fun await(recorder: Recorder, count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (recorder.results.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(count, recorder.results.size)
    }

    @Test
    fun downloadsCachesAndFallsBackToTheDiskCacheOffline() {
        val served = File(app.filesDir, "served").apply { mkdirs() }
        File(served, "edition.zip").writeText("edition bytes")
        val url = "http://127.0.0.1:${server.start(served, 0)}/edition.zip"
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Gives the active network the internet capability, so the queue sees the device as
        // online.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val queue = RequestQueueSingleton.getInstance()
        // init receives the app and the disk cache folder; it runs before any download here.
        queue.init(app, File(app.cacheDir, "downloads").path)

        val first = Recorder()
        // Every download in this test passes the same false, false, 5000, null arguments, so only
        // the network and cache state differ between calls.
        queue.download(url, false, false, 5000, null, first)
        await(first, 1)
        assertEquals("network", first.results[0])
        val target = File(app.filesDir, "editions/edition.zip")
        // Copies the received entry's data to the edition file, which then holds the served text.
        queue.writeToCache(url, target, first.entry)
        assertEquals("edition bytes", target.readText())

        // The stored entry has no freshness, so online it is fetched again
        val again = Recorder()
        // Still online, so the fetch goes to the network again rather than using the stored entry.
        queue.download(url, false, false, 5000, null, again)
        await(again, 1)
        assertEquals("network", again.results[0])

        // With the server gone the stored entry is served; what was never stored fails
        server.stop()
        val fallback = Recorder()
        queue.download(url, false, false, 5000, null, fallback)
        await(fallback, 1)
        // With the server stopped the connection fails and the listener gets the stored entry,
        // flagged as cached, with the original bytes.
        assertEquals("cached", fallback.results[0])
        assertArrayEquals("edition bytes".toByteArray(), fallback.entry!!.data)
        val missing = Recorder()
        queue.download(url.replace("edition.zip", "other.zip"), false, false, 5000, null, missing)
        await(missing, 1)
        // A URL never fetched has no entry to fall back on, so its single result is the
        // NO_CONNECTION failure.
        assertEquals(listOf("NO_CONNECTION"), missing.results)

        // Offline the stored entry is served at once
        NetworkHandler.setOfflineMode(true)
        val offline = Recorder()
        queue.download(url, false, false, 5000, null, offline)
        // There is no await here: in offline mode the cached result is delivered within download,
        // before it returns.
        assertEquals(listOf("cached"), offline.results)
        // After the offline hit, nothing is left waiting for a response.
        assertTrue(queue.pendingListeners.isEmpty())
    }
}
