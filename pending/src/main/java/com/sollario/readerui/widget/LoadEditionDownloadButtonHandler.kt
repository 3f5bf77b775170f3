package com.sollario.readerui.widget

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

/**
 * The lead edition's download button: a downloaded edition is deleted, a running download is
 * cancelled, any other edition is downloaded.
 */
class LoadEditionDownloadButtonHandler(private val edition: ReaderEdition?, private val view: PSLeadEditionView) : () -> Unit {
    override fun invoke() {
        val lead = edition ?: return
        val editionManager = ReaderManagerInstance.getInstance().editionManager
        when {
            lead.isDownloaded -> view.deleteEdition(lead)
            editionManager.isInProgress(lead) -> {
                editionManager.cancelDownload(lead)
                view.mLeadEditionDownloadButton?.setNotDownloaded()
            }
            else -> view.downloadEdition(lead)
        }
    }
}
