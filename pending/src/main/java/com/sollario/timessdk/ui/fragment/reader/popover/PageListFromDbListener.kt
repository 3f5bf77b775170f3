package com.sollario.timessdk.ui.fragment.reader.popover

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Gets the stored page of an old-content popover: with a page it goes into the popover's pager;
 * without one the progress is hidden and nothing is shown.
 */
class PageListFromDbListener(private val fragment: FragmentOldArticle) : IContentManager.IContentListener<List<BaseReaderPage>> {

    override fun deliverContent(content: List<BaseReaderPage>?) {
        try {
            fragment.hideProgress()
            if (!content.isNullOrEmpty()) {
                fragment.mPages = content.toMutableList()
                fragment.onContentReady()
                fragment.loadContent()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, fragment.javaClass.simpleName, t))
        }
    }

    override fun failed(exception: ContentException?) {
        fragment.hideProgress()
        ReaderManager.reportError(exception)
    }
}
