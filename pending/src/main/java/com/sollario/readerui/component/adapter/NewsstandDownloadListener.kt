package com.sollario.readerui.component.adapter

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent

/** Follows one edition's download for a newsstand list and passes each event to the adapter. */
class NewsstandDownloadListener(private val adapter: BasicNewsstandAdapter) : IContentManager.IContentProgressListener<IContent> {
    override fun deliverContent(content: IContent) {
        adapter.onDownloadComplete(content, this)
    }

    override fun failed(exception: ContentException) {
        adapter.onDownloadError(exception, this)
    }

    override fun progressUpdate(entityGuid: String, progress: Int, downloadState: PSEditionManager.PSDownloadState) {
        adapter.onDownloadProgress(entityGuid, progress, downloadState, this)
    }
}
