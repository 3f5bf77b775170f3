package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.sdk.published.ITemplateEditionListener

/**
 * Gets the template edition of the published edition being downloaded for the reader: it becomes
 * the current edition and is opened; a failed request takes the loading screen away and says why.
 */
class DownloadTemplateEditionListener(private val fragment: PublishedEditionsWithToolbarFragment) : ITemplateEditionListener {

    override fun deliverEdition(edition: TemplateEdition?) {
        PSThreadManager.getInstance().submitOnUiThread {
            if (edition != null) {
                fragment.mCurrentEdition = edition
                fragment.completeLoading()
            } else {
                fragment.hideLoadingScreen()
                ReaderManager.reportError(ContentException(ContentException.Reason.INVALID_EDITION, fragment.javaClass.simpleName))
            }
        }
    }

    override fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {
        PSThreadManager.getInstance().submitOnUiThread {
            fragment.hideLoadingScreen()
            fragment.resetFooterProgressBar()
            fragment.showErrorMessage(null, errorMessage)
        }
    }
}
