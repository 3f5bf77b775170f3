/*
 * Runs PageFragment under Robolectric against an edition JSON written into the app's files folder,
 * and checks both a page that loads and an unknown page id that ends on the error card. Before
 * each test, setUp writes the edition file and initialises the ReaderManagerInstance singleton.
 * The open helper then attaches a PlainPage to a new activity, passing the edition and page ids as
 * arguments. The waitFor helper pumps the main looper until the load has delivered a PageGroup or
 * made the error card visible.
 */
package com.sollario.reader_sdk.fragment.page

import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.SimpleContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PageFragmentTest {

    /** The plainest page: loads its group through PageFragment and keeps what it got. */
    class PlainPage : PageFragment() {
        var shown: PageGroup? = null
        override fun getLayout() = R.layout.ps_page_plain
        override fun getContentView(): View? = mRootView
        override fun getUniqueId(): String? = mEditionGuid
        /**
         * Stores the delivered group before passing it to onPageContentLoaded, so tests can read
         * what arrived. Failures go straight to onPageLoadFailed and leave shown null.
         */
        override fun loadContent() = loadContent(object : IContentManager.IContentListener<PageGroup> {
            override fun deliverContent(content: PageGroup) {
                shown = content
                onPageContentLoaded(content)
            }
            override fun failed(exception: ContentException) = onPageLoadFailed(exception)
        })
        override fun loadPageContent(content: File) {}
        override fun printPage(pageContent: SimpleContent<*>?) {}
        /**
         * These helpers expose the fragment's error container and card title to the assertions.
         */
        fun errorCard() = mErrorContainer
        fun errorTitle() = mErrorCardVH.cardTitleView.text.toString()
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The default content folder (ps_reader_contentRoot) is "reader" under the files folder.
        val editions = File(app.filesDir, "reader/editions").apply { mkdirs() }
        File(editions, "E1.json").writeText(
            """{"editionGuid":"E1","publicationId":"P1","name":"Monday",
               "pages":[{"id":"p1","name":"Front","text":"Front page news"}]}""")
        // The singleton is set up only after the edition file exists and before open attaches any
        // fragment.
        ReaderManagerInstance.init(ReaderManager(app), null, null)
    }

    private fun open(pageId: String): PlainPage {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // E1 matches the editionGuid written in setUp, and the content id picks a page within that
        // edition.
        val page = PlainPage().apply { arguments = bundleOf("arg_edition_id" to "E1", "arg_content_id" to pageId) }
        // commitNow runs the transaction synchronously, so the fragment is attached when open
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page
    }

    /**
     * Polls for up to five seconds. Each round idles the main looper so posted callbacks run, then
     * sleeps 10 ms. On timeout it returns without failing, which leaves the failure to the
     * assertions.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun loadsPageOfEditionFromContentFolder() {
        val page = open("p1")
        waitFor { page.shown != null }

        val group = page.shown!!
        // Page p1 comes back as the group's left page, and its text comes back as the content of
        // group.page.
        assertEquals("p1", group.left.id)
        assertEquals("Front page news", group.page.pageContent.content)
        assertEquals(View.GONE, page.errorCard()!!.visibility)
    }

    @Test
    fun missingPageShowsErrorCard() {
        // The edition holds only p1, so p9 must take the failure path.
        val page = open("p9")
        waitFor { page.errorCard()!!.visibility == View.VISIBLE }

        assertNull(page.shown)
        assertEquals(View.VISIBLE, page.errorCard()!!.visibility)
        assertEquals("INVALID_PAGES", page.errorTitle())
    }
}
