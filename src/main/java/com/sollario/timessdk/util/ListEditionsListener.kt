/*
 * Two callbacks for the archive's edition-list request: the model on success, or a possibly null
 * content exception on failure.
 */
package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel

/** Gets the edition list of the app's archive (SdkManager.downloadListEditions), or the failure. */
interface ListEditionsListener {
    fun onEditionsDownloaded(model: PublishedEditionsModel?)

    fun failed(exception: ContentException?)
}
