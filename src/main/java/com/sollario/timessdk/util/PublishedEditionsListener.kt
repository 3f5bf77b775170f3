/*
 * Success and failure callbacks for loading a feed's published editions; both arguments may be
 * null.
 */
package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel

/** Gets the published editions of a feed, or the failure. */
interface PublishedEditionsListener {
    fun loaded(model: PublishedEditionsModel?)

    fun failed(exception: ContentException?)
}
