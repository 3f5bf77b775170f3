package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.published.IPublishedEditionListener

/**
 * Follows the download of the published edition the reader opens: its progress shows in the
 * footer bar, the downloaded edition's details on the loading screen; a failure takes the loading
 * screen away and says why.
 */
class DownloadPublishedEditionListener(private val fragment: PublishedEditionsWithToolbarFragment) : IPublishedEditionListener {

    override fun onProgress(id: String?, current: Int, total: Int, curBytes: Int, allBytes: Int) {
        fragment.updateProgressBar(curBytes, if (allBytes > 0) allBytes else 100, id ?: return)
    }

    override fun onEditionDownloaded(editionClass: Class<*>?) {
        fragment.resetFooterProgressBar()
    }

    override fun failed(exception: ContentException?) {
        PSThreadManager.getInstance().submitOnUiThread {
            fragment.hideLoadingScreen()
            fragment.resetFooterProgressBar()
            fragment.showErrorMessage(null, exception?.message)
        }
    }

    override fun deliverEdition(edition: PublishedEdition?) {
        PSThreadManager.getInstance().submitOnUiThread { fragment.loadingScreen?.setBrowsable(edition) }
    }

    override fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {
        PSThreadManager.getInstance().submitOnUiThread {
            fragment.hideLoadingScreen()
            fragment.showErrorMessage(null, errorMessage)
        }
    }
}
