/*
 * Sets the lead edition's download button after a delete attempt ends.
 */
package com.sollario.psreadersdkcontainer.ui.widget

import com.sollario.utilities.Listeners

/** Ends the deletion of the feed lead edition: its button offers the download again, or shows it is still downloaded. */
class DeleteEditionCallback(private val view: FeedLeadEditionView) : Listeners.CompleteFailedListener {
    override fun complete() {
        // Posted to the view, so the button changes on the UI thread even when the callback
        // arrives on another thread.
        view.post { view.mLeadEditionDownloadButton?.setNotDownloaded() }
    }

    override fun failed() {
        view.post { view.mLeadEditionDownloadButton?.setDownloadComplete() }
    }
}
