package com.sollario.timessdk.sdk.published

import com.google.gson.Gson
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.data.model.PublishedEditionsModel

/**
 * Reads a published-editions feed (a JSON array of sections, see PublishedEditionsModel) and hands
 * it to the feed listener waiting under the application guid, which is then dropped. Editions that
 * don't name their application get the one the feed was asked for.
 */
class PublishedEditionsFeedCallback(
    val downloadManager: PublishedEditionsDownloadManager,
    val applicationGuid: String?,
    val options: ContentOptions
) : IContentManager.IContentListener<Feed> {

    override fun deliverContent(content: Feed?) {
        val model: PublishedEditionsModel
        try {
            model = parse(content?.getContent())
            for (edition in model.getAllEditions()) {
                if (edition.applicationGuid.isNullOrEmpty()) edition.applicationGuid = applicationGuid
            }
        } catch (t: Throwable) {
            failed(ContentException(ContentException.Reason.INVALID_EDITION, javaClass.simpleName, t))
            return
        }
        downloadManager.listenersByGuid.remove(applicationGuid)?.loaded(model)
    }

    override fun failed(exception: ContentException?) {
        ReaderManager.reportError(exception)
        downloadManager.listenersByGuid.remove(applicationGuid)?.failed(exception)
    }

    companion object {
        /** The feed's sections; an empty feed has none. */
        @JvmStatic
        fun parse(json: String?): PublishedEditionsModel {
            if (json.isNullOrBlank()) return PublishedEditionsModel()
            return Gson().fromJson(json, PublishedEditionsModel::class.java) ?: PublishedEditionsModel()
        }
    }
}
