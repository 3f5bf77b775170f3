/*
 * Hands the template edition read for a stored edition back to the published-editions fragment, on
 * the UI thread through PSThreadManager. A delivered edition is stored as the fragment's current
 * edition and loading is completed. A null one takes the loading screen down and is reported as an
 * invalid edition.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.timessdk.sdk.published.ITemplateEditionListener

/** Gets the template edition of a downloaded edition read from storage and opens it in the reader. */
class TemplateEditionListener(private val fragment: PublishedEditionsWithToolbarFragment) : ITemplateEditionListener {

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

    /**
     * A failed request takes the loading screen down and shows the message; unlike the download
     * listener, it leaves the footer progress bar as it is.
     */
    override fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {
        PSThreadManager.getInstance().submitOnUiThread {
            fragment.hideLoadingScreen()
            fragment.showErrorMessage(null, errorMessage)
        }
    }
}
