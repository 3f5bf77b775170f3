package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener

/**
 * Hears the downloader of one edition and tells the edition's listeners in the download manager.
 * Once the edition is downloaded (or failed) its downloader is dropped and the next queued
 * edition starts; a downloaded edition's time is saved and its content reported ready.
 */
class PublishedEditionDownloadCallback(
    val downloadManager: PublishedEditionsDownloadManager,
    val editionGuid: String,
    val publishedEdition: PublishedEdition
) : IPublishedEditionListener {

    private var contentModel: PublishedEditionContentModel? = null

    private fun listeners(): List<IPublishedEditionListener> =
        ArrayList(downloadManager.listenerLists[editionGuid] ?: emptyList<IPublishedEditionListener>())

    override fun onEditionQueued(contentModel: PublishedEditionContentModel?) {
        this.contentModel = contentModel
        for (listener in listeners()) IPublishedEditionListener.queued(listener, contentModel)
    }

    override fun onEditionDownloading(contentModel: PublishedEditionContentModel?) {
        this.contentModel = contentModel
        for (listener in listeners()) IPublishedEditionListener.downloading(listener, contentModel)
    }

    override fun onProgress(id: String?, current: Int, total: Int, curBytes: Int, allBytes: Int) {
        for (listener in listeners()) IPublishedEditionListener.progress(listener, id, current, total, curBytes)
    }

    override fun onEditionDownloaded(editionClass: Class<*>?) {
        try {
            downloadManager.saveDownloadTimestamp(publishedEdition)
            downloadManager.notifyListeners(editionGuid, contentModel)
            for (listener in listeners()) IPublishedEditionListener.downloaded(listener, editionClass)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        finish()
    }

    override fun failed(exception: ContentException?) {
        for (listener in listeners()) listener.failed(exception)
        finish()
    }

    private fun finish() {
        downloadManager.downloaders.remove(editionGuid)
        if (downloadManager.currentEdition?.editionGuid == editionGuid) downloadManager.downloadNextEdition()
    }
}
