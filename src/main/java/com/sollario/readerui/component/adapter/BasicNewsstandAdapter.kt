/*
 * Adapts a list of newsstand editions to rows whose download button starts, cancels or deletes
 * each edition through the reader SDK's edition manager. Three maps from the base adapter link
 * this together: downloadTasks hands out one progress listener per key, downloadListeners maps
 * that listener to an ArchiveDownloadPacket holding the edition, row position and view holder, and
 * downloadProgress keeps the last percentage per edition guid. Binding a row or tapping its button
 * goes through onHandleDownload and startDownload, which register the listener.
 * onDownloadProgress, onDownloadComplete and onDownloadError then use that listener as the key to
 * find the packet and update the row. Most methods catch every Throwable and report it as a
 * ContentException instead of rethrowing, and clearDownloadState detaches all listeners and
 * empties this state.
 */
package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdk.activity.search.DispatchRunnable
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.packet.ArchiveDownloadPacket
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlin.jvm.internal.Ref

/**
 * Abstract; getThumbnailDir, onDownloadButtonClick and bindDownloadState are final here, while
 * getContentAt, onHandleDelete and updateEdition stay open for subclasses.
 */
abstract class BasicNewsstandAdapter : BasicDownloadableContentAdapter<ReaderEdition, ArchiveDownloadPacket> {

    //region Object Overrides - Constructors
    constructor(onDateChangeListener: View.OnClickListener?,
                onContentSelectListener: View.OnClickListener?,
                datePickerListener: ContentViewHolder.DatePickerClickListener?) : super(
        onDateChangeListener,
        onContentSelectListener,
        datePickerListener
    )
    //endregion

    //region Content Handling
    /**
     * Registers a progress listener for the edition, then either submits the download
     * or attaches the listener to the edition manager.
     * @param position position of the edition in the list
     */
    fun startDownload(holder: ContentViewHolder, isDownloadButtonClick: Boolean, position : Int, edition : ReaderEdition) {
        // Any Throwable from the maps or the managers is reported through ReaderManager rather
        // than thrown to the caller.
        try {
            val guid = edition.editionGuid

            // The lookup is keyed by edition guid, so repeated calls for one edition reuse one
            // listener. A stored value of another type counts as missing because of the safe cast.
            // When downloadTasks is null, a new listener is created on every call and never
            // stored.
            var listener = downloadTasks?.get(guid) as? IContentManager.IContentProgressListener<IContent>
            if (listener == null) {
                listener = NewsstandDownloadListener(this@BasicNewsstandAdapter)
                downloadTasks?.put(guid, listener)
            }
            // A button tap hands the edition and the listener to PSThreadManager as a
            // DispatchRunnable with code 25. Any other caller, such as a rebind of a row that is
            // already downloading, only reattaches the listener so progress reaches this holder.
            if (isDownloadButtonClick) {
                // The listener travels inside a Ref.ObjectRef, the holder type DispatchRunnable
                // takes here; the ref holds the same instance stored in downloadTasks.
                val listenerRef = Ref.ObjectRef<IContentManager.IContentProgressListener<IContent>>()
                listenerRef.element = listener
                PSThreadManager.getInstance().submit(DispatchRunnable(25, edition, listenerRef))
                // The button shows the working state at once, and later progress callbacks switch
                // it to a progress display.
                holder.downloadButton?.setShowWorking()
            } else {
                // A packet that already exists is kept, with its position and view holder updated
                // to the current row.
                val packet = downloadListeners?.get(listener) as ArchiveDownloadPacket?
                if (packet == null) {
                    // This packet is what the progress, complete and error callbacks look up by
                    // listener to find the edition and the row to refresh.
                    val pk = ArchiveDownloadPacket()
                    pk.content = edition
                    pk.position = position
                    pk.progressListener = listener
                    pk.viewHolder = holder
                    downloadListeners?.put(listener, pk)
                } else {
                    packet.position = position
                    packet.viewHolder = holder
                }
                // Registration uses the edition guid, the same key this method uses for
                // downloadTasks.
                ReaderManagerInstance.getInstance().getEditionManager().addDownloadListener(edition.editionGuid, listener)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    }

            /**
             * Returns the item at position whenever mList is set; holder is not used here. A
             * position outside getItems() throws, since nothing in this method catches it.
             */
            open fun getContentAt(holder: ContentViewHolder?, position: Int): IContent? {
                return if (mList != null) {
                    getItems()[position]
                } else {
                    null
                }
            }

            /**
             * Builds the cover image URL from the edition id, the literal "first", the adapter's
             * imageType and the edition's lastModified. On any failure the error is reported and
             * an empty string is returned.
             */
            override fun getThumbnailUrl(content: ReaderEdition): String {
                return try {
                    ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(content.id, "first", imageType, content.lastModified).toString()
                } catch (e: Throwable) {
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
                    cEx.setInternalException(e)
                    NewsstandManager.reportException(cEx)
                    ""
                }
            }

            /**
             * Prefers the edition date and falls back to its name when the date is null or empty,
             * then formats the value with getDisplayDate. Failures are reported and give an empty
             * string.
             */
            override fun getDateTitle(content: ReaderEdition): String? {
                return try {
                    getDisplayDate(if (!TextUtils.isEmpty(content.date)) content.date else content.name)
                } catch (e: Throwable) {
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
                    cEx.setInternalException(e)
                    NewsstandManager.reportException(cEx)
                    ""
                }
            }

            /**
             * Resolves the title in order: the cached publication entry for this publicationId,
             * then the edition's own publicationName, then its name.
             */
            override fun getPublicationTitle(content: ReaderEdition): String? {
                try {
                    // Only the edition's id is lowercased, so entries match only when stored under
                    // lowercase keys; for example, id "ABC" finds the key "abc" and nothing else.
                    if (!TextUtils.isEmpty(content.publicationId) && publicationsById != null && publicationsById!!.containsKey(content.publicationId.lowercase())) {
                        // The cached entry is cast to ReaderEdition. A value of another type
                        // throws, and the catch below then returns displayName.
                        val p = publicationsById?.get(content.publicationId.lowercase()) as ReaderEdition?
                        return if (p != null) p.publicationName else content.name
                    } else {
                        // With no usable cache entry, the edition's own publicationName is used,
                        // or its name when that is null.
                        return content.publicationName  ?: content.name
                    }
                } catch (e: Throwable) {
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
                    cEx.setInternalException(e)
                    NewsstandManager.reportException(cEx)
                    return content.displayName ?: ""
                }
            }

            /**
             * The cast runs before the try, so content that is not a PageCollection throws
             * ClassCastException to the caller instead of being reported.
             */
            final override fun getThumbnailDir(content: Any): String {
        val imageDirContent = content as PageCollection
        return try {
            // Asks the path manager for the temp directory of the publication under the name
            // "thumbnails"; errors are reported and yield an empty path.
            ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(imageDirContent.publicationId, "thumbnails")
        } catch (e: Throwable) {
            val cEx = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            cEx.setInternalException(e)
            NewsstandManager.reportException(cEx)
            ""
        }
    }

            /**
             * Called with the listener that finished. It drops the download bookkeeping, then
             * merges the finished content into the matching list item, saves it and refreshes the
             * row.
             */
            fun onDownloadComplete(content: IContent, progressListener: IContentManager.IContentProgressListener<IContent>) {
        try {
            val guid: String
            var pos = -1
            // Content that is not a ReaderEdition skips all list work and only reaches the debug
            // log.
            if (content is ReaderEdition) {
                guid = content.getEditionGuid()!!
                // removeDownload receives the listener cast to NewsstandDownloadListener. A
                // listener of another class throws ClassCastException, which the outer catch
                // reports, and the list is left unchanged.
                removeDownload(guid, progressListener as NewsstandDownloadListener)
                if (getItems() != null) {
                    // Linear scan for the first item whose editionGuid matches while ignoring
                    // case, skipping null items; for example, guids [a, B, c] searched with "b"
                    // give pos 1.
                    loop@ for ((index, i) in getItems()!!.withIndex()) {
                        if (i != null && i.editionGuid.equals(guid, ignoreCase = true)) {
                            pos = index
                            break@loop
                        }
                    }
                }
                // pos stays -1 when the edition is no longer listed, and then nothing is merged,
                // saved or notified.
                if (pos != -1) {
                    val edition = getItems()!!.get(pos)
                    // publicationName is saved before mergeWith and restored after it, so the list
                    // item keeps its own publication name whatever the downloaded content carries.
                    val publicationName = edition?.publicationName
                    edition?.mergeWith(content)
                    edition?.setPublicationName(publicationName)
                    getItems()?.set(pos, edition)
                    val contentManager = ReaderManagerInstance.getInstance().getContentManager()
                    // The merged edition goes to the content manager's insertEdition before the
                    // row notification is posted.
                    contentManager.insertEdition(edition, null)
                    // The row update is posted on mHandler rather than done inline, so it runs on
                    // that handler's thread in its turn.
                    mHandler.post(NotifyItemRunnable(this, pos, 1))
                }
            }
            if (PSUtils.isDebug()) {
                Log.d("PS_BasicContentAdapter",
                    "Downloaded and unzipped: " + content.getUrl())
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        } 
    }

            /**
             * Finds the packet for the failed listener, drops the download bookkeeping for its
             * edition, and posts a DispatchRunnable with code 26, carrying this adapter and the
             * packet, to mHandler.
             */
            fun onDownloadError(releaseContentException: ContentException, progressListener: IContentManager.IContentProgressListener<IContent>) {
        try {
            if (downloadListeners != null) {
                // With no packet, for example after clearDownloadState, nothing is removed or
                // posted and only the debug output runs.
                val packet = downloadListeners!!.get(progressListener) as ArchiveDownloadPacket?
                if (packet != null) {
                    // The packet content is cast to ReaderEdition and the listener to
                    // NewsstandDownloadListener; if either cast fails, the error is caught and
                    // reported.
                    val guid = (packet.content as ReaderEdition).editionGuid
                    removeDownload(guid, progressListener as NewsstandDownloadListener)
                    mHandler.post(DispatchRunnable(26, this, packet))
                }
            }
            if (PSUtils.isDebug()) {
                // In debug builds the error source and error name are both logged and shown as a
                // toast on the application context.
                val str = "Source: ${releaseContentException.source}${System.lineSeparator()}${releaseContentException.error.name()}"
                Log.w("PS_BasicContentAdapter", str)
                PSUtils.displayToast(ReaderManagerInstance.getInstance().getApplicationContext(), str)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    }

            /**
             * Progress callback: it records the latest percentage per edition guid, then updates
             * the row's button only if the packet's view holder still shows that edition.
             */
            fun onDownloadProgress(
        message: String,
        progress: Int,
        state: PSEditionManager.PSDownloadState,
        progressListener: IContentManager.IContentProgressListener<IContent>
    ) {
        try {
            if (downloadListeners != null) {
                val packet = downloadListeners!!.get(progressListener) as ArchiveDownloadPacket?
                if (packet != null) {

                    val content = packet.content as ReaderEdition
                    val guid = content.getEditionGuid()

                    // bindDownloadState reads downloadProgress, so a row rebound in the middle of
                    // a download can show the last known percentage before the next callback
                    // arrives.
                    if (downloadProgress != null) downloadProgress!!.put(guid, progress)
                    if (packet.viewHolder != null) {
                        val holder: RecyclerView.ViewHolder = packet.viewHolder!!
                        if (holder is ContentViewHolder) {
                            // RecyclerView reuses holders, so the position tag is checked against
                            // the list, and the button is touched only when the item there has the
                            // same guid, compared case-sensitively. For example, a holder tagged 4
                            // that now shows another edition is skipped, and the progress is only
                            // stored.
                            val position = holder.itemView.getTag(R.id.tag_metaPosition)
                            if (position is Int && getItems().getOrNull(position) != null && (getItems()[position].editionGuid.contentEquals(
                                    guid
                                ))) {
                                if (holder.downloadButton != null) {
                                    // QUEUED shows the working state. Every other state shows a
                                    // progress display at progress, with -1 as the second value.
                                    if(state == PSEditionManager.PSDownloadState.QUEUED){
                                        holder.downloadButton?.setShowWorking()
                                    } else {
                                        holder.downloadButton?.setIsDownloading()
                                        holder.downloadButton?.updateProgress(progress, -1)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (PSUtils.isDebug()) {
                Log.d("PS_BasicContentAdapter", "$message, Downloading: $progress%")
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    }

            /**
             * contentObj is cast before the try, so it must be a non-null ReaderEdition or the
             * call throws to the caller.
             */
            final override fun onDownloadButtonClick(holder: ContentViewHolder?, contentObj: ReaderEdition?) {
        val content = contentObj as ReaderEdition
        try {
            // The tap toggles the edition: one not yet downloaded is cancelled if it is in
            // progress, or started otherwise, and a downloaded one is deleted.
            if (!content.isDownloaded()) {
                val isDownloading = ReaderManagerInstance.getInstance().getEditionManager().isInProgress(content.getEditionGuid())
                if (isDownloading) {
                    ReaderManagerInstance.getInstance().getEditionManager().cancelDownload(content)
                    // The row index comes from indexOf, which relies on the edition's equality,
                    // and the row is redrawn so bindDownloadState can show the cancelled state.
                    notifyItemChanged(getItems()!!.indexOf(content))
                } else {
                    // A download starts only when a network is available and, if the wifi-only
                    // setting is on, only over wifi; otherwise runRefreshCallback runs. For
                    // example, wifi-only on with a mobile connection leads to the refresh
                    // callback. A null holder passes a null context to the checks.
                    if (NetworkUtils.isNetworkAvailable(if (holder != null) holder.itemView.context else null)) {
                        if (!ReaderManagerInstance.getInstance().isDownloadOnWifiOnly() || NetworkUtils.isWifiConnected(if (holder != null) holder.itemView.context else null)) {
                            // true marks a button tap, which makes onHandleDownload enforce the
                            // single-download rule and submit a new download.
                            onHandleDownload(holder, true)
                        } else {
                            runRefreshCallback()
                        }
                    } else {
                        runRefreshCallback()
                    }
                }
            } else {
                // The DELETING mark is keyed by content.id, the same key onHandleDelete removes
                // once the edition manager reports back.
                if(this.itemStates != null){
                    this.itemStates!!.put(content.id, BasicContentAdapter.ITEM_STATE.DELETING)
                }
                 onHandleDelete(holder, content)
            }
        } catch (e: Throwable) {
            val cEx = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            cEx.setInternalException(e)
            NewsstandManager.reportException(cEx)
        }
    }

            /**
             * Sets the download button of a bound row from the edition's state and makes sure a
             * progress listener is registered for it. contentObj must be a non-null ReaderEdition,
             * because the cast runs outside the try.
             */
            final override fun bindDownloadState(holder: ContentViewHolder?, contentObj: ReaderEdition?) {
        val contentTmp = contentObj as ReaderEdition
        try {
            if (holder != null && holder.downloadButton != null) {
                // Listener lookup and storage here are keyed by the edition id; a new
                // NewsstandDownloadListener is stored when none is found.
                var downloadListener: IContentManager.IContentProgressListener<IContent>? =
                    downloadTasks?.get(contentTmp.id) as? IContentManager.IContentProgressListener<IContent>
                if (downloadListener == null) {
                    downloadListener = NewsstandDownloadListener(this@BasicNewsstandAdapter)
                    downloadTasks?.put(contentTmp.id, downloadListener)
                }
                val isDownloading = ReaderManagerInstance.getInstance().getEditionManager().isInProgress(contentTmp)
                // While downloading, a stored percentage lets the button resume its progress
                // display at once; without one, the button shows the working state until the next
                // callback.
                if (isDownloading) {
                    if (downloadProgress != null && downloadProgress!!.containsKey(contentTmp.editionGuid)) {
                        holder.downloadButton?.setIsDownloading()
                        val progressObj = if (downloadProgress != null) downloadProgress!![contentTmp.editionGuid] else null
                        if (progressObj != null) {
                            holder.downloadButton
                                ?.updateProgress(progressObj as Int, -1)
                        }
                    } else {
                        holder.downloadButton?.setShowWorking()
                    }
                    // false sends the call through the non-tap path of startDownload, which skips
                    // the single-download check and moves the packet to this holder, so progress
                    // keeps reaching a recycled row.
                    onHandleDownload(holder, false)
                } else {
                    // When no download is running, the listener is still registered unless the
                    // edition manager already lists it for this id. A null edition manager leaves
                    // the flag false, so nothing is registered.
                    var addDownloadListener = false
                    val editionManager = ReaderManagerInstance.getInstance().getEditionManager()
                    if(editionManager != null){
                        val listenerIds = editionManager.getDownloadListeners(contentTmp.id)
                        // Registration happens when there is no list, the list is empty, or the
                        // list lacks this listener; for example, a list holding only other
                        // listeners yields true.
                        addDownloadListener = listenerIds == null || listenerIds.isEmpty() || !listenerIds.contains(downloadListener)
                    }
                    if (addDownloadListener) {
                        // A packet is created only if none exists for this listener. Its position
                        // comes from the row tag, or is 0 when the tag is not an Int.
                        val packet = downloadListeners?.get(downloadListener) as ArchiveDownloadPacket?
                        if (packet == null) {
                            val pk = ArchiveDownloadPacket()
                            pk.content = contentTmp
                            pk.position = holder.itemView.getTag(R.id.tag_metaPosition) as? Int ?: 0
                            pk.progressListener = downloadListener
                            pk.viewHolder = holder
                            downloadListeners?.put(downloadListener, pk)
                        }
                        editionManager?.addDownloadListener(contentTmp.id, downloadListener)
                    }
                    // itemStates is read by editionGuid. No state means the button reflects
                    // isDownloaded, DELETING keeps the working state, and any other state leaves
                    // the button as it was.
                    val state = if(this.itemStates != null) this.itemStates!![contentTmp.editionGuid] else null
                    if (state == null) {
                        if (contentTmp.isDownloaded()) {
                            holder.downloadButton?.setDownloadComplete()
                        } else {
                            holder.downloadButton?.setNotDownloaded()
                        }
                    } else {
                        if(state == BasicContentAdapter.ITEM_STATE.DELETING){
                            holder.downloadButton?.setShowWorking()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    } 

    /**
     * Removes the download listeners from the edition manager and clears all download state
     */
            fun clearDownloadState() {
        // Detaching comes before the maps are cleared because the listeners to detach are known
        // only from downloadTasks. Clearing first would leave them registered with the edition
        // manager.
        try {
            //-- First remove existing listeners from manager
            if (downloadTasks != null && downloadTasks!!.keys != null && !downloadTasks!!.keys!!.isEmpty()) {
                // Each map key is used as the edition manager key for removal; entries whose value
                // is not a progress listener are skipped.
                for (key in downloadTasks!!.keys!!) {
                    val downloadListener: IContentManager.IContentProgressListener<IContent>? =
                        downloadTasks?.get(key) as? IContentManager.IContentProgressListener<IContent>
                    if (downloadListener != null && ReaderManagerInstance.getInstance()
                            .getEditionManager() != null) {
                        ReaderManagerInstance.getInstance().getEditionManager()
                            .removeDownloadListener(key, downloadListener)
                    }
                }
            }
            if (downloadListeners != null) downloadListeners!!.clear()
            if (downloadTasks != null) downloadTasks!!.clear()
            if (downloadProgress != null) downloadProgress!!.clear()
            if (itemStates != null) itemStates!!.clear()
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    }

            /**
             * Resolves the row's edition from its position tag and, after an access check, starts
             * or reattaches its download.
             */
            fun onHandleDownload(holder: ContentViewHolder?, isDownloadButtonClick: Boolean) {
        try {
            if (holder != null) {
                val position = holder.itemView.getTag(R.id.tag_metaPosition)
                val editionManager = ReaderManagerInstance.getInstance()?.getEditionManager()
                // Only a button tap is refused, with a toast, and only while any download is in
                // progress or when there is no edition manager. Rebinds from bindDownloadState
                // pass false and go through. For example, a tap on B while A is downloading shows
                // the message and starts nothing.
                if ((editionManager == null || editionManager.hasDownloadsInProgress()) && isDownloadButtonClick) {
                    PSUtils.displayToast(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.error_download_multiple_disabled)
                    )
                } else {
                    // A missing or non-Int position tag, or an item that is not a ReaderEdition,
                    // ends the call without any message.
                    if (position is Int) {
                        val content = getContentAt(holder, position)
                        if (content is ReaderEdition) {
                            // Access is checked for "Reader" with the edition guid and publication
                            // id. Without access, the security manager is told INVALID_ACCESS, and
                            // the download starts only if its callback reports success.
                            if (ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader", false, content.editionGuid, content.publicationId)) {
                                startDownload(holder, isDownloadButtonClick, position, content)
                            } else {
                                ReaderManagerInstance.getInstance().getSecurityManager().notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                                    object : ISecurityCheckListener.IAccessCheckListener {
                                        override fun onAccess(success: Boolean, error: ISecurityCheckListener.ACCESS_RESPONSE?, message: String?) {
                                            if (success) {
                                                // The callback reuses the holder, position and
                                                // edition captured when onHandleDownload was called.
                                                startDownload(holder, isDownloadButtonClick, position, content)
                                            }
                                        }
                                    })
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    }

            /**
             * Shows the working state, asks the edition manager to remove the edition by guid and,
             * when it calls back, resets the row on mHandler; both callback arguments are ignored.
             * A null holder does nothing.
             */
            open fun onHandleDelete(
        holder: ContentViewHolder?,
        content: ReaderEdition
    ) {
        try {
            if (holder != null) {
                holder.downloadButton?.setShowWorking()
                val editionManager = ReaderManagerInstance.getInstance().getEditionManager()
                editionManager?.remove(
                    content.getEditionGuid()
                ) { _, _ ->
                    mHandler.post(Runnable {
                        try {
                            // The reset runs only when the button and itemStates both exist. It
                            // clears the DELETING mark that onDownloadButtonClick stored under
                            // content.id.
                            if (holder.downloadButton != null && itemStates != null) {
                                holder.downloadButton!!.setNotDownloaded()
                                itemStates!!.remove(content.id)
                                // useFormatDateInAdapters selects which view carries the "(0/1)"
                                // prefix: timeStamp when false, textView when true. replace drops
                                // every occurrence of that text, not only the prefix.
                                if(!useFormatDateInAdapters && !TextUtils.isEmpty(holder.timeStamp?.text) && holder.timeStamp!!.text.startsWith(
                                        "(0/1)",false)
                                ){
                                    holder.timeStamp?.text = holder.timeStamp!!.text.toString().replace("(0/1)", "")
                                } else if(useFormatDateInAdapters && !TextUtils.isEmpty(holder.textView?.text) && holder.textView!!.text.startsWith( "(0/1)", false) ){
                                    holder.textView?.text = holder.textView!!.text.toString().replace("(0/1)", "")
                                }
                                // The edition is fetched again through getEditionFromDb by id, and
                                // only its thumbnail data is copied back, so the in-memory edition
                                // keeps its other fields.
                                val edition = ReaderManagerInstance.getInstance().getContentManager().getEditionFromDb(
                                    content.getId()
                                )
                                if (edition != null) content.setThumbnailData(edition.getThumbnailData())
                             }
                        } catch (ex : Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", ex))
                        }
                    })
                }
            }
        } catch (e : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    }

    /**
     * Replaces the first listed edition whose guid matches while ignoring case, then posts a row
     * notification with 0 as the last value. Unlike onDownloadComplete, it neither merges fields
     * nor saves the edition, and an edition not in the list is ignored.
     */
    open fun updateEdition(content: ReaderEdition) {
        try {
            var pos = -1
            if (getItems() != null) {
                loop@ for ((index, i) in getItems()!!.withIndex()) {
                    if (i != null && i.editionGuid.equals(content.editionGuid, ignoreCase = true)) {
                        pos = index
                        break@loop
                    }
                }
                if (pos != -1) {
                    getItems()?.set(pos, content)
                    mHandler.post(NotifyItemRunnable(this, pos, 0))
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e))
        }
    }
    //endregion
}
