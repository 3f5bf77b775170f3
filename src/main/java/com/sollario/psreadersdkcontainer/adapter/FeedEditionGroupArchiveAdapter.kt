/*
 * Fills the feed-group grid from PublishedEdition items and drives their downloads. Binding a tile
 * whose edition is neither downloaded nor already downloading starts its download at once. That
 * registers a listener under the edition's download id in downloadTasks and a packet for that
 * listener in downloadListeners. updateDownloadProgress finds the packet by listener and calls
 * removeDownload when a download ends. It repaints the button only if the packet's tile still
 * shows the same edition. updateDownloadButton gives the button's resting state from the editions
 * manager alone.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.view.View
import com.sollario.psreadersdkcontainer.model.FeedEditionArchivePacket
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.published.activeDownloads
import com.sollario.timessdk.util.IPublishedEditionListener
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The grid of a feed group: one tile per feed, showing the feed's latest edition under the feed's
 * name. A tile's button opens a downloaded edition's feed, else downloads the edition; each
 * download reports through its FeedEditionGroupArchiveDownloadListener to updateDownloadProgress.
 */
class FeedEditionGroupArchiveAdapter(itemClickListener: View.OnClickListener?, blockedClickListener: View.OnClickListener?) :
    GroupArchiveAdapter<PublishedEdition, FeedEditionArchivePacket>(itemClickListener, blockedClickListener, null) {

    /** Download ids whose completion the user was told of (once per download). */
    val completedEditions = HashMap<String, Boolean>()

    /**
     * Looked up again on every use. It is null whenever the SDK has no instance, and every call
     * made through it then does nothing.
     */
    private val editionsManager get() = SdkManagerInstance.instance?.publishedEditionsManager

    /** One download at a time: a tile can't start another while one runs. */
    override fun isMultipleDownloadDisabled(): Boolean = editionsManager?.downloadManager?.activeDownloads?.isNotEmpty() == true

    /** A downloaded edition's tile opens; the others download. */
    override fun shouldOpenItem(item: Any?): Boolean =
        (item as? PublishedEdition)?.let { editionsManager?.getTemplateEdition(it.getDownloadId()) } != null

    /**
     * Items that aren't editions get the empty key.
     */
    override fun getItemKey(item: Any?): String = (item as? PublishedEdition)?.getDownloadId() ?: ""

    override fun getItemLabel(item: Any?): String = (item as? PublishedEdition)?.name ?: ""

    override fun getImageUrl(model: PublishedEdition): String? = model.image

    override fun getPublicationTitle(content: PublishedEdition): String? = content.name

    /**
     * Falls back to the raw date when there is no SDK instance or it returns null.
     */
    override fun getDateTitle(content: PublishedEdition): String? =
        SdkManagerInstance.instance?.reformatDate(content.date) ?: content.date

    /** Starts the tile's edition downloading (when it isn't yet), then binds the tile to its state. */
    override fun bindItem(holder: ContentViewHolder, position: Int, item: Any?) {
        val edition = item as? PublishedEdition
        val key = edition?.getDownloadId()
        // A download starts only if the edition has no template edition yet and the download
        // manager has no active download under the same id. A tile that is already downloading or
        // done just rebinds.
        if (edition != null && key != null && editionsManager?.getTemplateEdition(key) == null &&
            editionsManager?.downloadManager?.activeDownloads?.containsKey(key) != true) {
            val listener = FeedEditionGroupArchiveDownloadListener(holder, this, key)
            // Both maps are needed: updateDownloadProgress finds the packet through the listener,
            // and a rebind finds the listener through the key.
            downloadTasks?.put(key, listener)
            downloadListeners?.put(listener, FeedEditionArchivePacket().also {
                it.content = edition
                it.position = position
                it.viewHolder = holder
                it.progressListener = listener
            })
            // Forgetting an earlier completion lets the user be told again when this new download
            // finishes.
            completedEditions.remove(key)
            holder.downloadButton?.setShowWorking()
            editionsManager?.downloadPublishedEdition(edition, listener, null, false)
        } else if (key != null) {
            // A running download's packet follows the tile that now shows its edition.
            (downloadTasks?.get(key)?.let { downloadListeners?.get(it) } as? FeedEditionArchivePacket)?.let {
                it.viewHolder = holder
                it.position = position
            }
        }
        super.bindItem(holder, position, item)
    }

    /** The tile's button: downloaded, downloading (or waiting), or not downloaded. */
    override fun updateDownloadButton(holder: ContentViewHolder?, model: PublishedEdition?) {
        val button = holder?.downloadButton ?: return
        val key = model?.getDownloadId()
        when {
            // The downloaded check comes first, so an edition with a template shows complete even
            // while its id is still listed as active.
            editionsManager?.getTemplateEdition(key) != null -> button.setDownloadComplete()
            editionsManager?.downloadManager?.activeDownloads?.containsKey(key) == true -> button.setShowWorking()
            else -> button.setNotDownloaded()
        }
    }

    /**
     * Shows a download's state on its tile, when the tile still shows that edition (tiles are
     * reused); progress is kept for when the tile is bound again.
     */
    fun updateDownloadProgress(key: String, progress: Int, max: Int, state: PSEditionManager.PSDownloadState, listener: IPublishedEditionListener) {
        try {
            // A negative progress stores nothing, which keeps the last real value.
            if (progress >= 0) downloadProgress?.put(key, progress)
            // No packet means the download already ended here or isn't this adapter's, so nothing
            // is shown.
            val packet = downloadListeners?.get(listener) as FeedEditionArchivePacket? ?: return
            if (state == PSEditionManager.PSDownloadState.COMPLETED || state == PSEditionManager.PSDownloadState.FAILURE) {
                // On completion or failure, the entries and the edition's listener are removed
                // before the tile is repainted. Later reports with this listener then stop at the
                // packet lookup.
                removeDownload(key, listener)
                editionsManager?.removeListeners(packet.content as? PublishedEdition, listener, null)
            }
            val holder = packet.viewHolder as? ContentViewHolder ?: return
            // The view's tag gives the position the tile shows now, which may differ from the
            // position the packet was created with.
            val position = holder.itemView.getTag(R.id.tag_metaPosition) as? Int ?: return
            val shown = mList.getOrNull(position) as? PublishedEdition
            // For example, if the download for key A reports while the tile now shows edition B,
            // the button is left alone.
            if (shown?.getDownloadId() != key) return
            // post runs the button change on the main thread, whichever thread made the report.
            holder.itemView.post {
                val button = holder.downloadButton ?: return@post
                when (state) {
                    PSEditionManager.PSDownloadState.QUEUED -> button.setShowWorking()
                    PSEditionManager.PSDownloadState.FAILURE -> button.setNotDownloaded()
                    PSEditionManager.PSDownloadState.COMPLETED -> button.setDownloadComplete()
                    else -> {
                        button.setIsDownloading()
                        button.updateProgress(progress, max)
                    }
                }
            }
        } catch (e: Throwable) {
            // Any throwable is reported instead of thrown, so a failing update doesn't escape into
            // the download's callback.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "GroupArchiveAdapter", e))
        }
    }

    companion object {
        /** A download of the tile with this key changed state (queued, done or failed). */
        @JvmStatic
        fun updateDownloadState(adapter: FeedEditionGroupArchiveAdapter, key: String, state: PSEditionManager.PSDownloadState, listener: IPublishedEditionListener) {
            // Progress -1 marks a state change with no progress, which updateDownloadProgress does
            // not store.
            adapter.updateDownloadProgress(key, -1, -1, state, listener)
        }
    }
}
