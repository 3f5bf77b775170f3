package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PubgihhheEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener
import com.selrator.TestCoreApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/** How published editions are kept on the device and when their lists are fetched again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class PublishedEditionsRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val readerManager = ReaderManager(app)

    /** Records the feed requests instead of sending them. */
    private class RecordingDownloadManager(manager: ReaderManager) : PublishedEditionsDownloadManager(manager) {
        val requests = ArrayList<String?>()
        override fun downloadPublishedEditions(url: String?, accountGuid: String?, applicationGuid: String?): Boolean {
            requests.add(applicationGuid)
            return true
        }
    }

    private val downloads = RecordingDownloadManager(readerManager)
    private val manager = PublishedEditionsManager(readerManager, downloads)

    @Test
    fun savedEditionsAreReadBackAndOlderSavesAreMigrated() {
        val edition = PublishedEdition(editionGuid = "e1", publishedGuid = "p1", name = "Monday", downloadProgress = 100)
        manager.saveEditionToFile(edition, "current")
        val read = manager.readDownloadedEdition("current")!!
        assertEquals("p1", read.publishedGuid)
        assertEquals(100, read.downloadProgress)

        // a file saved by the older edition class (same name length, fewer fields)
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(PubgihhheEdition(editionGuid = "e2", publishedGuid = "p2", title = "Old")) } }.toByteArray()
        val legacy = String(bytes, Charsets.ISO_8859_1).replace("PubgihhheEdition", "PublishedEdition").toByteArray(Charsets.ISO_8859_1)
        app.openFileOutput("legacy", 0).use { it.write(legacy) }
        val migrated = manager.readDownloadedEdition("legacy")!!
        assertEquals("e2", migrated.editionGuid)
        assertEquals("Old", migrated.title)
        assertNull(migrated.downloadProgress)
        // stored again in the current form
        assertEquals("p2", java.io.ObjectInputStream(app.openFileInput("legacy")).use { it.readObject() as PublishedEdition }.publishedGuid)

        assertNull(manager.readDownloadedEdition("missing"))
    }

    @Test
    fun aCachedListIsReusedWhileFreshAndFetchedAgainOnceStale() {
        val cached = PublishedEditionsModel().apply {
            add(PublishedEditionsModel.Section(editions = arrayListOf(PublishedEdition(editionGuid = "old", isLatest = false, isArchived = true),
                PublishedEdition(editionGuid = "new", isLatest = true, isArchived = false))))
        }
        manager.editionsModels["app1"] = cached
        val delivered = ArrayList<PublishedEditionsModel?>()
        val listener = object : PublishedEditionsListener {
            override fun loaded(model: PublishedEditionsModel?) { delivered.add(model) }
            override fun failed(exception: ContentException?) {}
        }

        manager.lastUpdateTimes["app1"] = System.currentTimeMillis()
        manager.downloadPublishedEditions(null, null, "app1", null, listener)
        assertEquals(listOf(cached), delivered)
        assertEquals(emptyList<String?>(), downloads.requests)

        manager.lastUpdateTimes["app1"] = System.currentTimeMillis() - manager.cacheExpiryMillis - 1
        manager.downloadPublishedEditions(null, null, "app1", null, listener)
        assertEquals(listOf<String?>("app1"), downloads.requests)
        // the new list replaces the cached one under the application's guid
        val fresh = PublishedEditionsModel()
        downloads.listenersByGuid.remove("app1")!!.loaded(fresh)
        assertSame(fresh, manager.editionsModels["app1"])
        assertEquals(listOf(cached, cached, fresh), delivered)

        // without a filter, the list holding the latest edition that is not archived is found
        manager.editionsModels["app2"] = cached
        assertSame(cached, manager.findModelForEdition(null, null))
        assertEquals("new", manager.findEditionByGuid("new", cached)!!.editionGuid)
    }
}
