/*
 * Runs LatContentManager end to end against a local HttpServer that serves one section page,
 * checking offline sync and the saved-article and followed-topic stores. contentManager wires
 * together the server, a database cache, a Volley queue, a page factory pointed at the server and
 * an article factory that only records the URLs requested. Every test calls contentManager first,
 * because tearDown stops the server and the queue it creates. Volley delivers responses on the
 * main looper, so every wait keeps idling the Robolectric main looper while work runs elsewhere.
 */
package com.dorbeza.content

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.preference.PreferenceManager
import com.selrator.TestCoreApp
import com.selrator.cache.DbCacheManager
import com.selrator.content.ArticleFactory
import com.selrator.content.ContentManager
import com.selrator.content.SettingsBasedContentManagerEnvironment
import com.selrator.content.VolleyPageFactory
import com.selrator.network.DefaultImageResizerConfig
import com.selrator.network.ImageResizerProxy
import com.selrator.sync.OfflineModeSyncSettings
import com.selrator.sync.SyncSettings
import com.selrator.sync.SyncStatus
import com.sun.net.httpserver.HttpServer
import com.washingtonpost.android.volley.RequestQueue
import com.washingtonpost.android.volley.toolbox.BasicNetwork
import com.washingtonpost.android.volley.toolbox.HurlStack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class OfflineContentTest {
    private val app = RuntimeEnvironment.getApplication() as TestCoreApp
    /**
     * Port 0 lets the system pick a free port; the port actually bound is read back from
     * server.address when the base URL is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Synchronised because the article factory may be invoked off the test thread, for example
     * from the single-thread executor that runs the sync.
     */
    private val fetchedArticles = Collections.synchronizedList(ArrayList<String>())
    private lateinit var queue: RequestQueue

    /**
     * The page nests stories inside an item. a1 is a top-level article, g1 a gallery and a2 a
     * story link with no type; the sync test expects a1 and a2 to be fetched and g1 not.
     */
    private val page = """{"items":[{"link":{"url":"https://example.com/a1","type":"article"}},
        {"stories":[{"link":{"url":"https://example.com/g1","type":"gallery"}},{"link":{"url":"https://example.com/a2"}}]}]}"""

    @After
    fun tearDown() {
        // Stops the server with no grace period, then the queue.
        server.stop(0)
        queue.stop()
    }

    private fun contentManager(): LatContentManager {
        // Every request under /sections, whatever the segment after it, gets the same page with
        // status 200 and an exact content length.
        server.createContext("/sections") { ex ->
            val bytes = page.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        val cache = DbCacheManager(app, File(app.filesDir, "images"))
        // The queue has two network threads. Requests pass through the image resizer proxy over
        // HurlStack, and the queue's cache is the same database cache handed to the content
        // manager.
        queue = RequestQueue(cache, BasicNetwork(ImageResizerProxy(HurlStack(), DefaultImageResizerConfig(app))), 2)
        queue.start()
        val base = "http://127.0.0.1:${server.address.port}/sections"
        val pages = object : VolleyPageFactory(queue) {
            // A section id is appended to the base, so /sports is fetched from the base followed
            // by /sports.
            override fun getPageUrl(segment: String) = base + segment
        }
        // Every article fetch succeeds with an empty JSON object and records its URL, so tests can
        // check exactly which articles were asked for.
        val articles = ArticleFactory { url -> fetchedArticles.add(url); Observable.just("{}") }
        val settings = OfflineModeSyncSettings()
        // Installs these settings as the global SyncSettings instance, which the tests later
        // refresh and query.
        SyncSettings.instance = settings
        return LatContentManager(app, cache, pages, articles, LatMenuFactory(app).apply { this.app = this@OfflineContentTest.app },
            SettingsBasedContentManagerEnvironment(app, settings), null, settings)
    }

    /** Waits for the first item, letting the main looper deliver Volley's responses. */
    private fun <T> awaitFirst(observable: Observable<T>): T {
        // Holds either the first item or the error. The loop stops as soon as either arrives, or
        // after 10 seconds, in which case null is returned.
        val result = AtomicReference<Any?>()
        observable.first().subscribe({ result.set(it) }, { result.set(it) })
        val end = System.currentTimeMillis() + 10000
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val value = result.get()
        // An error from the observable is rethrown as an AssertionError so the test fails with its
        // cause.
        if (value is Throwable) throw AssertionError(value)
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    @Test
    fun syncLoadsChosenSectionsAndTheirArticlesAndFrontsOpenOffline() {
        val manager = contentManager()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // offline reading off: nothing to sync
        SyncSettings.refresh()
        assertFalse(SyncSettings.getInstance().canSyncNow())

        // offline reading on, Sports the only section left on (each is on until turned off)
        prefs.edit().putBoolean("prefOfflineReading", true).putBoolean("/homepage", false).putBoolean("/california", false)
            .putBoolean("/entertainment", false).apply()
        // a metered connection: Wi-Fi only (the default) waits, otherwise the sync may run
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        SyncSettings.refresh()
        assertFalse(SyncSettings.getInstance().canSyncNow())
        prefs.edit().putBoolean("prefDownloadOnWifi", false).apply()
        SyncSettings.refresh()
        assertTrue(SyncSettings.getInstance().canSyncNow())
        // The three sections switched off are left out, leaving /sports as the only section to
        // sync.
        assertEquals(listOf("/sports"), manager.sectionsToSync.map { it.sectionId })

        val statuses = Collections.synchronizedList(ArrayList<SyncStatus.State>())
        manager.syncStatusProvider.statusObservable.subscribe { statuses.add(it.state) }
        // syncNow runs on its own thread while this thread keeps idling the main looper, since
        // Volley's responses are only delivered when the looper is idled.
        val sync = Executors.newSingleThreadExecutor().submit<Boolean> { LatSyncer(manager).syncNow() }
        while (!sync.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(sync.get())
        // linked articles and blog posts, not galleries
        assertEquals(listOf("https://example.com/a1", "https://example.com/a2"), fetchedArticles)
        assertEquals(SyncStatus.State.DONE, statuses.last())
        // The sync stamps a last-download time in GlobalAppSettings; -1 is what the read returns
        // when nothing was written.
        assertTrue(app.getSharedPreferences("GlobalAppSettings", 0).getLong("LAST_DOWNLOADED_TIME", -1) > 0)

        // the server goes away: the synced front comes from the cache
        server.stop(0)
        // With the server stopped, the page can only come from the cache the sync filled, and it
        // must match the served text exactly.
        assertEquals(page, awaitFirst(manager.getPage("/sports")))
    }

    @Test
    fun savedArticlesAndFollowedTopicsAreKept() {
        val manager = contentManager()
        // setArticleSaved emits the whole set of saved URLs after the change, not just the URL
        // that changed.
        assertEquals(setOf("https://example.com/a1"), awaitFirst(manager.setArticleSaved("https://example.com/a1", true)))
        assertEquals(listOf("https://example.com/a1"), fetchedArticles) // kept for offline reading
        awaitFirst(manager.setArticleSaved("https://example.com/a2", true))
        // Unsaving a1 leaves only a2, so the set reflects both earlier saves and this removal.
        assertEquals(setOf("https://example.com/a2"), awaitFirst(manager.setArticleSaved("https://example.com/a1", false)))
        assertEquals(setOf("https://example.com/a2"), awaitFirst(manager.savedArticles))

        awaitFirst(manager.updateTopic("/sports", true))
        assertEquals(setOf("/sports"), manager.followedTopics)
        // After following /sports, Sports appears third in the menu, after Top Stories and
        // California.
        assertEquals(listOf("Top Stories", "California", "Sports"), awaitFirst(manager.menu).take(3).map { it.sectionName })
    }
}
