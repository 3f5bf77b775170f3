/*
 * Forwards one published edition's download callbacks to a FeedEditionGroupArchiveAdapter under a
 * fixed group key, showing toasts for queued and first completed downloads. Each callback passes
 * this listener along with the new download state.
 */
package com.sollario.psreadersdkcontainer.adapter

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.spreedinc.providers.talrotia.ladailynews.R

class FeedEditionGroupArchiveDownloadListener(val holder: ContentViewHolder, val adapter: FeedEditionGroupArchiveAdapter, val groupKey: String) : IPublishedEditionListener {

	/**
	 * Shows a toast, then marks the key QUEUED. Any throw is printed and not rethrown.
	 */
	override fun onEditionQueued(contentModel: PublishedEditionContentModel?) { try {
			PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.downloadManager_downloadingEdition)); FeedEditionGroupArchiveAdapter.updateDownloadState(adapter, groupKey, PSEditionManager.PSDownloadState.QUEUED, this) } catch (t: Throwable) { t.printStackTrace() } }

	/**
	 * Content model updates are ignored, so they change no state.
	 */
	override fun onContentModelUpdated(contentModel: PublishedEditionContentModel?) {
	}

	// The completion toast is only shown once per key
	override fun onEditionDownloaded(t: Class<*>?) { FeedEditionGroupArchiveAdapter.updateDownloadState(adapter, groupKey, PSEditionManager.PSDownloadState.COMPLETED, this); if (!adapter.completedEditions.containsKey(groupKey)) { adapter.completedEditions[groupKey] = true; PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.downloadManager_downloadedEdition)) } }

	/**
	 * The callback's key, index and count are ignored. Only progress and max reach the adapter,
	 * under this listener's own groupKey.
	 */
	override fun onDownloadProgress(key: String?, index: Int, count: Int, progress: Int, max: Int) { adapter.updateDownloadProgress(groupKey, progress, max, PSEditionManager.PSDownloadState.DOWNLOADING, this) }

	/**
	 * The exception is not used, and no toast is shown. Only the FAILURE state is recorded, with
	 * no try block around it.
	 */
	override fun failed(exception: ContentException?) { FeedEditionGroupArchiveAdapter.updateDownloadState(adapter, groupKey, PSEditionManager.PSDownloadState.FAILURE, this) }
}
