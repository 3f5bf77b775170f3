package com.sollario.timessdk.ui

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.withtoolbar.EditionsWithToolbarFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentErrorMessage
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
class EditionReaderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A template edition of two pages in two sections, in the engine's content folder
        val root = File(app.filesDir, "reader/editions").apply { mkdirs() }.parentFile!!
        File(root, "publications.json").writeText("""[{"id":"pub1","name":"Daily","editions":[
            {"editionGuid":"ed1","name":"Monday","date":"2024-05-06"}]}]""")
        File(root, "editions/ed1.json").writeText("""{"type":"template","editionGuid":"ed1","publicationId":"pub1",
            "name":"Monday","date":"2024-05-06","pages":[
            {"id":"p1","pageNum":1,"name":"Front","section":"News","headline":"Council votes on the budget"},
            {"id":"p2","pageNum":2,"name":"Match","section":"Sport","headline":"Home team wins"},
            {"id":"p3","pageNum":3,"name":"Homes","section":"Property","isPullout":true,"level":"article"}]}""")
        ReaderManagerInstance.init(ReaderManager(app), null, null)
        SdkManagerInstance.sdkManager = SdkManager().apply { readerManager = ReaderManagerInstance.getInstance() }
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    private fun show(fragment: Fragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    @Test
    fun readerOpensTheEditionWithItsPagesAndSections() {
        val reader = TemplateReader()
        reader.arguments = Bundle().apply { putString(ContentOptions.ARG_EDITION_ID, "ed1") }
        show(reader)
        await { reader.mPageGroups != null }
        assertEquals(3, reader.mPagesAdapter.count)
        // sections come from the section pages, pullouts from the pullout pages, before the pages show
        val edition = reader.mPageCollection as TemplateEdition
        assertEquals(listOf("News", "Sport"), edition.templateSections?.map { it.name })
        assertEquals(listOf("Property"), edition.templatePullouts?.map { it.sectionid })
        assertEquals("p1", reader.mCurrentPage?.id)

        // a requested page number is jumped to once the edition is shown
        val jumping = TemplateReader()
        jumping.arguments = Bundle().apply { putString(ContentOptions.ARG_EDITION_ID, "ed1"); putInt(ContentOptions.ARG_PAGE_NUM, 2) }
        show(jumping)
        await { jumping.mCurrentPage?.id == "p2" }
    }

    @Test
    fun readerScreenWithToolbarOpensTheRequestedEdition() {
        val screen = EditionsWithToolbarFragment()
        screen.arguments = Bundle().apply {
            putString(ContentOptions.ARG_EDITION_ID, "ed1")
            putString(ContentOptions.ARG_FRAGMENT_CLASS, TemplateReader::class.java.name)
        }
        show(screen)
        screen.loadContent()
        await { (screen.getReaderFragment() as? TemplateReader)?.mPageGroups != null }
        val reader = screen.getReaderFragment() as TemplateReader
        assertEquals(3, reader.mPagesAdapter.count)
        assertEquals("p1", screen.getCurrentPage()?.id)
    }

    @Test
    fun pageBrowserListsTheEditionsPages() {
        val pages = listOf(TemplatePage().apply { id = "p1"; pageNum = 1; section = "News"; originalTemplateName = "templateSection" },
            TemplatePage().apply { id = "p2"; pageNum = 2; section = "Sport"; originalTemplateName = "templateSection" })
        val browser = TemplatePageBrowserFragment()
        browser.setPages(pages.map { it as IBrowsable })
        show(browser)
        shadowOf(Looper.getMainLooper()).idle()
        // section pages are titled by their section and numbered by their page number
        assertEquals(listOf("News", "Sport"), browser.mImageCarouselView.items.map { it.name })
        assertEquals(listOf(1, 2), browser.mImageCarouselView.items.map { it.number })
        assertEquals(2, browser.mImageCarouselView.adapter?.itemCount)
    }

    @Test
    fun bookmarksReaderShowsTheBookmarkedPagesAndDropsAnUnbookmarkedOne() {
        val bookmarks = ReaderManagerInstance.getInstance().bookmarkManager
        val edition = TemplateEdition().apply { editionGuid = "ed1" }
        val front = TemplatePage().apply { id = "p1"; pageId = "p1"; pageNum = 1 }
        bookmarks.addBookmark(front, edition, false, null)
        Thread.sleep(5)
        bookmarks.addBookmark(TemplatePage().apply { id = "p2"; pageId = "p2"; pageNum = 2 }, edition, false, null)
        val reader = BookmarkReader()
        show(reader)
        await { reader.readerPager?.adapter?.count == 2 }
        // newest first
        assertEquals(listOf("p2", "p1"), reader.mPages?.map { it.id })
        bookmarks.removeBookmark(front, edition, true, null)
        await { reader.readerPager?.adapter?.count == 1 }
        assertEquals(listOf("p2"), reader.mPages?.map { it.id })
    }

    @Test
    fun errorPopoverShowsItsMessage() {
        val popover = FragmentErrorMessage()
        popover.arguments = Bundle().apply { putString("arg_error", "This edition could not be opened") }
        val activity = show(popover)
        val description = popover.view!!.findViewById<TextView>(R.id.error_description)
        assertEquals("This edition could not be opened", description.text.toString())
        assertTrue(activity.supportFragmentManager.fragments.contains(popover))
    }
}
