/*
 * Declares the download manager contract: listeners are registered per edition guid, editions are
 * queued and started one at a time through downloadNextEdition, and feed downloads take a URL with
 * account and application guids.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.IReaderManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener

/** Downloads published editions one at a time, and the editions lists (feeds) of applications. */
interface IPublishedEditionsDownloadManager {
    /**
     * The reader engine entry point; the extension helpers reach the application context through
     * it.
     */
    val readerManager: IReaderManager

    fun addListener(editionGuid: String?, listener: IPublishedEditionListener): Boolean

    fun removeEdition(edition: PublishedEdition, forceDelete: Boolean, isLiveEdition: Boolean): Boolean

    fun downloadNextEdition()

    fun removeListenersByGuid(editionGuid: String?)

    fun downloadPublishedEdition(publishedEdition: PublishedEdition, listener: IPublishedEditionListener?,
                                 overwriteexisting: Boolean, isLiveEdition: Boolean): Boolean

    fun downloadPublishedEditions(url: String?, accountGuid: String?, applicationGuid: String?): Boolean

    fun hasListeners(): Boolean

    fun notifyListeners(editionGuid: String?, content: PublishedEditionContentModel?): Boolean

    fun removeListener(editionGuid: String?, listener: IPublishedEditionListener): Boolean

    /**
     * PublishedEditionDownloadCallback calls this once an edition has downloaded, before it
     * notifies that edition's listeners.
     */
    fun saveDownloadTimestamp(publishedEdition: PublishedEdition)
}
