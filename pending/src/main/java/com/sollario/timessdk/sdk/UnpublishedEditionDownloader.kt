package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.published.PublishedEditionDownloader

/**
 * Downloads an edition that is not (or not yet) published, a live one: the copy stored on the
 * device is dropped first, so the edition is fetched again from its source.
 */
class UnpublishedEditionDownloader : PublishedEditionDownloader() {

    override fun prepare(contentManager: IContentManager?, edition: PublishedEdition) {
        contentManager?.removeEditionHashesForPageType(edition.editionGuid)
    }
}
