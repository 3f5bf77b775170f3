package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * Matches the template editions stored on the device with the published editions saved for them
 * (by edition guid and publish date): those of the application are kept in the manager by
 * published guid and listed, as one section, to the listener.
 */
class UpdateDownloadedEditionsCallback(
    val listener: PublishedEditionsListener,
    val manager: PublishedEditionsManager,
    val applicationGuid: String
) : IContentManager.IContentListener<List<PageCollection>> {

    override fun deliverContent(content: List<PageCollection>?) {
        val downloaded = ArrayList<PublishedEdition>()
        for (stored in content ?: emptyList()) {
            if (stored !is TemplateEdition || !stored.isDownloaded) continue
            val published = manager.readDownloadedEdition(stored.getEditionGuid() + stored.epochPubDate) ?: continue
            if (!published.applicationGuid.isNullOrEmpty() && published.applicationGuid != applicationGuid) continue
            manager.pageCollections?.put(published.guid, stored)
            downloaded.add(published)
        }
        val model = PublishedEditionsModel()
        model.add(PublishedEditionsModel.Section(editions = downloaded))
        listener.loaded(model)
    }

    override fun failed(exception: ContentException?) {
        listener.failed(exception)
    }
}
