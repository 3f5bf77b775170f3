package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * Keeps a downloaded editions list in the manager's cache under the guid it was asked for, with
 * the time, then passes it on. With a count in the options, each section keeps only that many
 * editions (the newest, as the feed lists them first).
 */
class DownloadPublishedEditionsCallback(
    val manager: PublishedEditionsManager,
    val editionGuid: String?,
    val contentOptions: ContentOptions?,
    val listener: PublishedEditionsListener
) : PublishedEditionsListener {

    override fun loaded(model: PublishedEditionsModel?) {
        val count = contentOptions?.count ?: 0
        if (model != null && count > 0) {
            for (section in model) {
                section.editions?.let { editions ->
                    while (editions.size > count) editions.removeAt(editions.size - 1)
                }
            }
        }
        if (model != null && editionGuid != null) {
            manager.editionsModels[editionGuid] = model
            manager.lastUpdateTimes[editionGuid] = System.currentTimeMillis()
        }
        listener.loaded(model)
    }

    override fun failed(exception: ContentException?) {
        listener.failed(exception)
    }
}
