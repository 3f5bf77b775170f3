package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.listener.IContentListener
import com.sollario.reader_sdk.component.listener.PaywallListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Publication
import com.sollario.readerui.component.NewsstandManager

/**
 * Follows the fetch of a magazine's publication: on success the retry runs with it; on failure the
 * user is told and the selection cleared.
 */
class DownloadEditionsListener(private val retry: ((Any?) -> Unit)?, private val fragment: NewsstandFragment) : IContentListener {
    override fun success(publication: Publication?) {
        retry?.invoke(publication)
    }

    override fun failed(exception: ContentException?) {
        NewsstandManager.reportException(exception)
        fragment.showDownloadErrorSnackbar()
        fragment.clearSelectedEdition()
    }

    override fun stateChanged(stateChanged: Boolean) {}

    override fun progressUpdate(taskPercentComplete: Int, totalPercentComplete: Int, description: String?) {}

    override fun paywallEncountered(paywallUrl: String?, callback: PaywallListener?) {
        fragment.clearSelectedEdition()
    }

    override fun goToIssue(publicationGuid: String?, editionGuid: String?, pageNumber: Int) {}
}
