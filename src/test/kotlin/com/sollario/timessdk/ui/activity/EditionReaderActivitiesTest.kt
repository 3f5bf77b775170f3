/*
 * Follows three ways into the full-screen readers: an edition picked in the tab, a bookmark tapped
 * in the library and a downloaded edition tapped in the library. Each test captures the intent the
 * host started, through its Robolectric shadow, and checks the target class and extras. It then
 * builds that activity from the same intent. Finally it waits for the reader fragment to show the
 * two-page edition that setUp wrote into the engine's content folder.
 */
package com.sollario.timessdk.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioBookmarksFragment
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.spreedinc.providers.talrotia.ladailynews.R
import com.sollario.SollaRioEditionFragmentProcessor
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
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
class EditionReaderActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // a template edition of two pages in the engine's content folder
        val root = File(app.filesDir, "reader/editions").apply { mkdirs() }.parentFile!!
        File(root, "publications.json").writeText("""[{"id":"pub1","name":"Daily","editions":[
            {"editionGuid":"ed1","name":"Monday","date":"2024-05-06"}]}]""")
        // edition is a property set when the test object is built, before JUnit calls setUp. So it
        // already holds the JSON here, even though it is declared further down.
        File(root, "editions/ed1.json").writeText(edition)
        ReaderManagerInstance.init(ReaderManager(app), null, null)
        SdkManagerInstance.sdkManager = SdkManager().apply { readerManager = ReaderManagerInstance.getInstance() }
    }

    private val edition = """{"type":"template","editionGuid":"ed1","publicationId":"pub1",
            "name":"Monday","date":"2024-05-06","pages":[
            {"id":"p1","pageNum":1,"name":"Front","section":"News","headline":"Council votes on the budget"},
            {"id":"p2","pageNum":2,"name":"Match","section":"Sport","headline":"Home team wins"}]}"""

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun editionPickedInTheTabOpensInThePublishedEditionReader() {
        val host = Robolectric.setupActivity(Activity::class.java)
        // The processor is given only a guid and a name. The test waits for the started activity
        // rather than reading it at once.
        SollaRioEditionFragmentProcessor().open(host, PublishedEdition(editionGuid = "ed1", name = "Monday"), null)
        await { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PublishedEditionReaderActivity::class.java.name, intent.component!!.className)

        // Building the reader from the captured intent hands it the same extras the processor put
        // there.
        val reader = Robolectric.buildActivity(PublishedEditionReaderActivity::class.java, intent).setup().get()
        await { (reader.mReaderFragment as? TemplateReader)?.mPageGroups != null }
        val pages = reader.mReaderFragment as TemplateReader
        assertEquals(2, pages.mPagesAdapter.count)
        assertEquals("p1", pages.mCurrentPage?.id)
        assertEquals("ed1", reader.getCurrentEdition()?.getEditionGuid())
    }

    @Test
    fun bookmarkTappedInTheLibraryOpensInTheBookmarkedPageReader() {
        val edition = TemplateEdition().apply { editionGuid = "ed1" }
        // The bookmarked page carries editionGuid ed1, the edition written in setUp.
        ReaderManagerInstance.getInstance().bookmarkManager
            .addBookmark(TemplatePage().apply { id = "p2"; pageId = "p2"; pageNum = 2; editionGuid = "ed1" }, edition, false, null)
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        val library = SollaRioBookmarksFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, library).commitNow()
        val list = library.view!!.findViewById<RecyclerView>(R.id.sollaRio_contentRecycler)
        await { list.adapter?.itemCount == 1 }
        // A RecyclerView creates child views only during layout, so the list is measured and laid
        // out by hand. Otherwise getChildAt(0) would be null and there would be nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()

        // Read right after the click with no wait, so tapping a bookmark starts the reader during
        // the click itself.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(BookmarkedEditionReaderActivity::class.java.name, intent.component!!.className)
        // The page to open is passed as the currentpageid extra, and the reader then opens on p2.
        assertEquals("p2", intent.getStringExtra("currentpageid"))
        val reader = Robolectric.buildActivity(BookmarkedEditionReaderActivity::class.java, intent).setup().get()
        await { reader.bookmarkReader?.currentPage?.id == "p2" }
        // The reader's page list holds only the one bookmarked page.
        assertEquals(listOf("p2"), reader.bookmarkReader!!.mPages?.map { it.id })
    }

    @Test
    fun downloadedEditionTappedInTheLibraryOpensInThePublishedEditionReader() {
        // ed1 downloaded, as the engine keeps it once the download is done
        val content = ReaderManagerInstance.getInstance().contentManager as PSContentManager
        // Stores the parsed edition with its raw JSON and true as the third argument. The
        // downloads list then shows it as its one item.
        content.storeEdition(content.parseEdition(edition), edition, true)
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        val downloads = SollaRioDownloadsFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, downloads).commitNow()
        val list = downloads.view!!.findViewById<RecyclerView>(R.id.sollaRio_contentRecycler)
        await { list.adapter?.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()

        await { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PublishedEditionReaderActivity::class.java.name, intent.component!!.className)
        val reader = Robolectric.buildActivity(PublishedEditionReaderActivity::class.java, intent).setup().get()
        await { (reader.mReaderFragment as? TemplateReader)?.mPageGroups != null }
        // A downloaded edition opens in LivePublishedTemplateReader. That is a TemplateReader
        // subtype, since the await above passes only once the cast to TemplateReader succeeds.
        assertTrue(reader.mReaderFragment is LivePublishedTemplateReader)
        assertEquals(2, (reader.mReaderFragment as TemplateReader).mPagesAdapter.count)
    }
}
