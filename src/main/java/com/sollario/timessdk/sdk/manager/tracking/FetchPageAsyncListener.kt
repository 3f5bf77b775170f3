/*
 * Adapts the content manager's listener to page-named callbacks: deliverContent forwards to
 * onPageReady and failed to onReaderException, so an implementer supplies only those two methods.
 */
package com.sollario.timessdk.sdk.manager.tracking

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException

/** Gets a page fetched for tracking, or the failure. */
interface FetchPageAsyncListener : IContentManager.IContentListener<BaseReaderPage> {
    fun onPageReady(responsePage: BaseReaderPage?)

    fun onReaderException(responseEx: ContentException?)

    /**
     * A null page is forwarded unchanged.
     */
    override fun deliverContent(content: BaseReaderPage?) {
        onPageReady(content)
    }

    override fun failed(exception: ContentException?) {
        onReaderException(exception)
    }
}
