/*
 * Folds the two IContentListener callbacks into one onResult, so implementers branch on which
 * argument is non-null.
 */
package com.sollario.readerui.component

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/** A content listener that takes the result and the error in one call (one of them is null). */
interface ResultListener<T> : IContentManager.IContentListener<T> {
    fun onResult(error: ContentException?, result: T?)

    /**
     * Success always passes a null error.
     */
    override fun deliverContent(content: T) {
        onResult(null, content)
    }

    /**
     * Failure always passes a null result, even when the exception is null.
     */
    override fun failed(exception: ContentException?) {
        onResult(exception, null)
    }
}
