package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * Keeps a read template edition in the manager under the published edition's guid and gives it to
 * the function; the function gets null for an edition that is not a template one, or the failure.
 */
class PublishedEditionLoadCallback(
    val edition: PublishedEdition,
    val function: (Any?) -> Unit,
    val manager: PublishedEditionsManager
) : IContentManager.IContentListener<ReaderEdition> {

    override fun deliverContent(content: ReaderEdition?) {
        if (content is TemplateEdition) {
            manager.pageCollections?.put(edition.guid, content)
            function(content)
        } else {
            function(null)
        }
    }

    override fun failed(exception: ContentException?) {
        function(exception)
    }
}
