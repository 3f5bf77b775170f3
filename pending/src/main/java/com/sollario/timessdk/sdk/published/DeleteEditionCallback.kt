package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.utilities.Listeners

/**
 * Once the reader engine has removed a downloaded edition, drops it from the manager (and its
 * saved published edition), then tells the listener.
 */
class DeleteEditionCallback(
    val listener: Listeners.CompleteFailedListener,
    val downloadedEdition: PageCollection,
    val manager: PublishedEditionsManager
) : PSEditionManager.RemoveListener {

    override fun onRemoved(success: Boolean, exception: ContentException?) {
        if (!success) {
            listener.failed()
            return
        }
        manager.pageCollections?.entries?.removeAll { it.value === downloadedEdition || it.value.getEditionGuid() == downloadedEdition.getEditionGuid() }
        if (downloadedEdition is TemplateEdition) {
            manager.readerManager.getApplicationContext().deleteFile(downloadedEdition.getEditionGuid() + downloadedEdition.epochPubDate)
        }
        listener.complete()
    }
}
