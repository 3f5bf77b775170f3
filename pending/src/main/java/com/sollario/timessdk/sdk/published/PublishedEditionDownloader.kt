package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.PSPathManager
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.parser.PSParserManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener

/**
 * Downloads a published edition with the reader engine's edition manager (the edition by its
 * edition guid, with its pages), passing the queue, progress and result steps to the callback.
 */
open class PublishedEditionDownloader : IPublishedEditionDownloader {

    private var editionManager: PSEditionManager? = null
    private var summary: ReaderEdition? = null
    private var progressListener: IContentManager.IContentProgressListener<ReaderEdition>? = null

    override fun download(context: Context, edition: PublishedEdition, contentManager: IContentManager?, parserManager: PSParserManager?,
                          pathManager: PSPathManager?, cacheManager: PSCacheManager?, callback: PublishedEditionDownloadCallback) {
        val manager = ReaderManagerInstance.getInstance()?.getEditionManager()
        if (manager == null) {
            callback.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName))
            return
        }
        prepare(contentManager, edition)
        val guid = edition.editionGuid
        val readerEdition = ReaderEdition()
        readerEdition.setEditionGuid(guid)
        readerEdition.setPublicationId(edition.publicationGuid)
        readerEdition.setName(edition.name)
        readerEdition.setDate(edition.publishDate)
        val model = PublishedEditionContentModel(guid, edition.contents ?: ArrayList())
        val listener = object : IContentManager.IContentProgressListener<ReaderEdition> {
            private var started = false

            override fun progressUpdate(entityGuid: String?, progress: Int, downloadState: PSEditionManager.PSDownloadState?) {
                when (downloadState) {
                    PSEditionManager.PSDownloadState.QUEUED -> IPublishedEditionListener.queued(callback, model)
                    PSEditionManager.PSDownloadState.DOWNLOADING -> {
                        if (!started) {
                            started = true
                            IPublishedEditionListener.downloading(callback, model)
                        }
                        model.downloaded = progress
                        IPublishedEditionListener.progress(callback, entityGuid, progress, 100, progress)
                    }
                    else -> {}
                }
            }

            override fun deliverContent(content: ReaderEdition?) {
                manager.removeDownloadListener(guid, this)
                IPublishedEditionListener.downloaded(callback, content?.javaClass)
            }

            override fun failed(exception: ContentException?) {
                manager.removeDownloadListener(guid, this)
                callback.failed(exception)
            }
        }
        editionManager = manager
        summary = readerEdition
        progressListener = listener
        manager.get(readerEdition, listener)
    }

    /** Work before the download starts; a published edition needs none. */
    protected open fun prepare(contentManager: IContentManager?, edition: PublishedEdition) {}

    override fun cancel() {
        val edition = summary ?: return
        editionManager?.removeDownloadListener(edition.getEditionGuid(), progressListener)
        editionManager?.cancelDownload(edition)
    }
}
