package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.sdk.published.PublishedEditionsFeedCallback
import com.sollario.timessdk.util.ListEditionsListener

/**
 * Reads the app's edition list feed (in the published-editions feed form) and hands it to the
 * callback; the list is also kept in the SDK manager's pending params under each edition's
 * publication, for use while offline.
 */
class DownloadListEditionsListener(val callback: ListEditionsListener?, val sdkManager: SdkManager) :
    IContentManager.IContentListener<Feed> {

    override fun deliverContent(content: Feed?) {
        val model = try {
            PublishedEditionsFeedCallback.parse(content?.getContent())
        } catch (t: Throwable) {
            failed(ContentException(ContentException.Reason.INVALID_EDITION, javaClass.simpleName, t))
            return
        }
        val byPublication = HashMap<String, ArrayList<Any>>()
        for (edition in model.getAllEditions()) {
            val publication = edition.publicationGuid ?: continue
            byPublication.getOrPut(publication) { ArrayList() }.add(edition)
        }
        sdkManager.pendingParams = byPublication
        callback?.onEditionsDownloaded(model)
    }

    override fun failed(exception: ContentException?) {
        callback?.failed(exception)
    }
}
