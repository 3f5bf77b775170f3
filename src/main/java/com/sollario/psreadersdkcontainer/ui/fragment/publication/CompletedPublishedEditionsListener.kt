/*
 * Folds both PublishedEditionsListener callbacks into onCompleted, so implementers write one
 * method and branch on the result.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

/** Hears once a feed's editions are in, or that they could not be had, as one result. */
interface CompletedPublishedEditionsListener : PublishedEditionsListener {
    fun onCompleted(model: PublishedEditionsModel?, result: ContentDownloadResult?)

    override fun loaded(model: PublishedEditionsModel?) {
        onCompleted(model, ContentDownloadResult.SUCCESS)
    }

    /**
     * The exception itself is dropped: a failure arrives as a null model with FAILURE.
     */
    override fun failed(exception: ContentException?) {
        onCompleted(null, ContentDownloadResult.FAILURE)
    }
}
