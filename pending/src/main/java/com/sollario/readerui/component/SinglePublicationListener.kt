package com.sollario.readerui.component

import com.sollario.reader_sdk.component.listener.IContentListener
import com.sollario.reader_sdk.component.listener.PaywallListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Publication
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication

/**
 * Takes a single publication's editions to the newsstand as its group; failures are reported and
 * the group the newsstand has is published.
 */
class SinglePublicationListener(private val manager: NewsstandManager) : IContentListener {
    override fun success(publication: Publication?) {
        val single = publication as? ReaderPublication ?: ReaderPublication().also { copy ->
            publication?.let { copy.id = it.id; copy.name = it.name; copy.editions = it.editions }
        }
        manager.loadPublicationGroup(single)
    }

    override fun failed(exception: ContentException?) {
        NewsstandManager.reportException(exception)
        manager.publishGroup()
    }

    override fun stateChanged(stateChanged: Boolean) {}

    override fun progressUpdate(taskPercentComplete: Int, totalPercentComplete: Int, description: String?) {}

    override fun paywallEncountered(paywallUrl: String?, callback: PaywallListener?) {
        manager.publishGroup()
    }

    override fun goToIssue(publicationGuid: String?, editionGuid: String?, pageNumber: Int) {}
}
