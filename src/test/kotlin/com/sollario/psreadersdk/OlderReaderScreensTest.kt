/*
 * Tests the reader SDK's search, archive and downloads activities against a small e-newspaper
 * written into files/reader before each test: one publication with one two-page edition. setUp
 * writes the files before registering a new ReaderManager, so the engine finds them from the
 * start. await drains the main looper in 10 ms steps for up to 10 seconds, because search results
 * and download lists arrive asynchronously.
 */
package com.sollario.psreadersdk

import android.app.SearchManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.sollario.psreadersdk.activity.archive.PSArchiveActivity
import com.sollario.psreadersdk.activity.bookmarks.PSDownloadsContainerActivity
import com.sollario.psreadersdk.activity.search.PSSearchActivity
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.fragment.popups.PSDownloadedFragment
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OlderReaderScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The engine reads the e-newspaper from files/reader (its default content root)
        val root = File(app.filesDir, "reader/editions").apply { mkdirs() }.parentFile!!
        // mkdirs creates reader/editions, and its parent, reader, becomes the root where
        // publications.json is written.
        File(root, "publications.json").writeText("""[{"id":"pub1","name":"Daily","editions":[
            {"editionGuid":"ed1","name":"Monday","date":"2024-05-06"}]}]""")
        File(root, "editions/ed1.json").writeText("""{"editionGuid":"ed1","publicationId":"pub1","name":"Monday",
            "date":"2024-05-06","pages":[{"id":"p1","pageNum":1,"name":"Front","text":"Council votes on the budget"},
            {"id":"p2","pageNum":2,"name":"Sport","text":"Home team wins"}]}""")
        ReaderManagerInstance.init(ReaderManager(app), null, null)
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun searchShowsTheMatchingPagesOfTheEdition() {
        // An ACTION_SEARCH intent for the word budget in edition ed1; only the front page's text
        // contains that word.
        val intent = Intent(app, PSSearchActivity::class.java).setAction(Intent.ACTION_SEARCH)
            .putExtra(SearchManager.QUERY, "budget").putExtra("arg_edition_id", "ed1")
        val activity = Robolectric.buildActivity(PSSearchActivity::class.java, intent).setup().get()
        // Waits for exactly one result, since the second page's text does not match.
        await { activity.adapter.itemCount == 1 }
        val result = activity.adapter.items[0] as SearchResult
        assertEquals("p1", result.pageId)
        // A manual measure and layout so the first row's views exist and can be read.
        activity.recyclerView.measure(0, 0)
        activity.recyclerView.layout(0, 0, 1080, 1920)
        val row = activity.recyclerView.getChildAt(0)
        // The row shows the page number as Page 1, followed by the page's text.
        assertEquals("Page 1", row.findViewById<TextView>(R.id.pnumView).text.toString())
        assertEquals("Council votes on the budget", row.findViewById<TextView>(R.id.textView).text.toString())
    }

    @Test
    fun archiveKeepsFetchedEditionsNewestFirst() {
        val activity = Robolectric.buildActivity(PSArchiveActivity::class.java).setup().get()
        // Local helper that builds an edition with only its guid and date set.
        fun edition(guid: String, date: String) = ReaderEdition().apply { editionGuid = guid; this.date = date }
        // First load: a and b, with a the newer of the two.
        activity.updateEditions(mutableListOf(edition("a", "2024-05-06"), edition("b", "2024-05-05")))
        // b is gone from the fetch and c is new: b leaves, c joins, newest first
        activity.updateEditions(mutableListOf(edition("c", "2024-05-07"), activity.editions[0]))
        // The second fetch holds c, which is newer than a, and the same a object. b is absent from
        // it and is dropped, and c goes first, giving c then a.
        assertEquals(listOf("c", "a"), activity.editions.map { it.editionGuid })
        // The adapter update is posted to the main looper, so the looper is idled before the item
        // count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.adapter.itemCount)
    }

    @Test
    fun downloadsScreenShowsItsTabsAndTheDownloadedEditions() {
        val content = ReaderManagerInstance.getInstance().contentManager as PSContentManager
        // Loads ed1 and its JSON from the content root and stores them, with true as the third
        // argument, so the downloads screen has one edition to list.
        content.storeEdition(content.loadEdition("ed1"), content.loadEditionJson("ed1"), true)
        val activity = Robolectric.buildActivity(PSDownloadsContainerActivity::class.java).setup().get()
        // The container's pager titles its two pages Editions and Saved pages.
        assertEquals(listOf("Editions", "Saved pages"), (0 until 2).map { activity.mAdapter.getPageTitle(it).toString() })
        // single fails unless exactly one PSDownloadedFragment was added.
        val downloads = activity.supportFragmentManager.fragments.filterIsInstance<PSDownloadedFragment>().single()
        await { downloads.mAdapter?.itemCount == 1 }
    }
}
