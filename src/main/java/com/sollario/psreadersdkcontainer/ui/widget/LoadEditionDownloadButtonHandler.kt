/*
 * Serves as the click action of the lead edition's download button. It chooses between delete,
 * cancel and download from the published-editions manager's state.
 */
package com.sollario.psreadersdkcontainer.ui.widget

import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.published.activeDownloads
import com.sollario.timessdk.sdk.published.toggleDownload

/**
 * The feed lead edition's download button: a downloaded edition is deleted, a running (or
 * waiting) download is cancelled, any other edition is downloaded. When downloads are not offered
 * (notImplemented), the button does nothing.
 */
class LoadEditionDownloadButtonHandler(
    private val notImplemented: Boolean?,
    private val view: FeedLeadEditionView,
    private val publication: Any?
) : () -> Unit {
    override fun invoke() {
        if (notImplemented == true) return
        // A publication that is not a PublishedEdition, or a missing SDK manager, makes the tap do
        // nothing.
        val edition = publication as? PublishedEdition ?: return
        val manager = SdkManagerInstance.sdkManager?.publishedEditionsManager ?: return
        when {
            // A stored template edition counts as downloaded and is checked first. It is therefore
            // deleted even if a download for the same guid is also active.
            manager.getTemplateEdition(edition.guid) != null -> view.deleteEdition(edition)
            manager.downloadManager.activeDownloads.containsKey(edition.guid) -> {
                // The button is reset right away rather than waiting for a callback.
                manager.downloadManager.toggleDownload(edition, true, false)
                view.mLeadEditionDownloadButton?.setNotDownloaded()
            }
            else -> view.downloadEdition(edition)
        }
    }
}
