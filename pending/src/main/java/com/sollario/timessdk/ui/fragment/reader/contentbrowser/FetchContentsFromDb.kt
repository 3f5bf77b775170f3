package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.threading.PSThreadManager

/**
 * Gets the pages a page browser asked the database for and gives them to it on the UI thread;
 * subclasses go on from runOnUI (e.g. to show them).
 */
open class FetchContentsFromDb(private val fragment: TemplatePageBrowserFragment) : IContentManager.IContentListener<List<BaseReaderPage>> {

    override fun deliverContent(content: List<BaseReaderPage>?) {
        PSThreadManager.getInstance().submitOnUiThread { runOnUI(fragment, content) }
    }

    override fun failed(exception: ContentException?) {
        ReaderManager.reportError(exception)
    }

    /** Puts the pages into the browser (none when the answer held none). */
    open fun runOnUI(fragment: TemplatePageBrowserFragment, data: Any?) {
        val pages = ArrayList<IBrowsable>()
        (data as? List<*>)?.forEach { if (it is IBrowsable) pages.add(it) }
        fragment.setPages(pages)
    }
}
