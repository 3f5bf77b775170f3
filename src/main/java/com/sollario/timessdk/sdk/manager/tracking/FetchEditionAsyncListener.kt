/*
 * Adapts the content manager's listener to edition-named callbacks: a delivered edition goes to
 * onEditionReady and a failure to onReaderException, so implementers write only those two methods.
 */
package com.sollario.timessdk.sdk.manager.tracking

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

/** Gets an edition fetched for tracking, or the failure. */
interface FetchEditionAsyncListener : IContentManager.IContentListener<ReaderEdition> {
    fun onEditionReady(response: ReaderEdition?)

    fun onReaderException(responseEx: ContentException?)

    /**
     * A null edition is forwarded unchanged.
     */
    override fun deliverContent(content: ReaderEdition?) {
        onEditionReady(content)
    }

    override fun failed(exception: ContentException?) {
        onReaderException(exception)
    }
}
