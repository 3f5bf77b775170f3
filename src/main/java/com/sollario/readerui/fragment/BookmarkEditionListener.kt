/*
 * Receives the edition loaded for a bookmark and opens it at the bookmarked page through the
 * library's newsstand manager; load failures are only reported.
 */
package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager

/** Opens a bookmarked page once its edition is loaded: the edition opens at that page. */
internal class BookmarkEditionListener(private val fragment: LibraryFragment, private val page: BaseReaderPage) :
    IContentManager.IContentListener<ReaderEdition> {

    override fun deliverContent(content: ReaderEdition?) {
        // Nothing opens once the fragment has left its activity.
        val activity = fragment.activity ?: return
        // The delivered edition is passed on even when it is null.
        fragment.newsstandManager?.loadEdition(activity, content, null, page)
    }

    override fun failed(exception: ContentException?) {
        NewsstandManager.reportException(exception)
    }
}
