package com.sollario.readerui.widget

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager

/** Ends the deletion of the lead edition: its button offers the download again, or stays when it failed. */
class DeleteEditionHandler(private val view: PSLeadEditionView) : PSEditionManager.RemoveListener {
    override fun onRemoved(success: Boolean, exception: ContentException?) {
        view.post {
            if (success) {
                view.mLeadPublication?.setDownloaded(false)
                view.mLeadEditionDownloadButton?.setNotDownloaded()
            } else {
                NewsstandManager.reportException(exception)
                view.refreshDownloadButton()
            }
        }
    }
}
