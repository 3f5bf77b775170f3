/*
 * Shows a list of browsable editions whose first row can be a no-internet or no-items placeholder,
 * a header, or a view-mode-zero layout, with pullouts and other rows typed through the base
 * adapter. Download state is kept per download id: downloadEdition keeps one
 * DownloadEditionListener per id in downloadTasks and one FeedEditionArchivePacket per listener in
 * downloadListeners. Listener callbacks go through updateDownloadProgress, which redraws the
 * button only on the holder that still shows that edition. onDownloadClicked chooses between
 * cancelling, an access-checked download through onHandleDownload, or a delete through
 * onHandleDelete. clearDownloadListeners detaches every registered listener and empties both maps.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.model.FeedEditionArchivePacket
import com.sollario.psreadersdkcontainer.model.NoInternetModel
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedPublicationClickListener
import com.sollario.psreadersdkcontainer.viewholder.ContainerContentViewHolder
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.BasicDownloadableContentAdapter
import com.sollario.readerui.component.model.NoItemsModel
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.LoadingContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.activeDownloads
import com.sollario.timessdk.sdk.published.removeDownloadListener
import com.sollario.timessdk.sdk.published.toggleDownload
import com.sollario.timessdk.util.IPublishedEditionListener
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * layoutOne, layoutTwo, headerLayout and layoutSeven are layout resource ids that getLayout
 * returns for view types 1, 2, 0 and 7; publication supplies the productId used in the access
 * check before a download.
 */
open class FeedEditionArchiveAdapter(
    val layoutOne: Int,
    val layoutTwo: Int,
    val headerLayout: Int,
    val layoutSeven: Int,
    val clickListener: FeedPublicationClickListener,
    val longClickListener: FeedPublicationClickListener,
    val publication: PublicationModel?
): BasicDownloadableContentAdapter<IBrowsable, FeedEditionArchivePacket>(clickListener, longClickListener, null) {

    /**
     * Layouts for the placeholder view types: 9 for no items and 10 for no internet.
     */
    val noItemsLayout: Int = R.layout.ps_item_noitems
    val noInternetLayout: Int = R.layout.ps_item_nointernet
    /**
     * Download ids whose completion toast has already been shown; downloadEdition removes an id
     * when a new download starts, so the toast appears again once that download completes.
     */
    val downloadedEditions = HashMap<String, Boolean>()

    /**
     * Only position 0 can be a placeholder, the type 7 row or the header, and the placeholder
     * check runs before viewMode. For example, an edition at position 0 with viewMode 0 gives 7,
     * and with another viewMode and a non-zero headerLayout it gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        if(position == 0) {
            when (items?.get(position)) {
                is NoInternetModel -> return 10
                is NoItemsModel -> return 9
                else -> {
                    if (viewMode == 0) {
                        return 7
                    }else if (headerLayout != 0){
                        return 0
                    }
                }
            }
        }
        // Reached for every position after the first, and for position 0 when viewMode isn't 0 and
        // headerLayout is 0; pullouts get type 3 and everything else keeps the base type.
        return when (items?.get(position)) {
            is TemplatePullout -> {
                3
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    /**
     * Types 1 and 2 are never returned by getItemViewType here, so their layouts are used only
     * when the base adapter produces those types.
     */
    override fun getLayout(viewType: Int): Int
    {
        return when (viewType) {
            0 -> headerLayout
            1 -> layoutOne
            2 -> layoutTwo
            3 -> R.layout.ps_item_archive_pullout
            7 -> layoutSeven
            9 -> noItemsLayout
            10 -> noInternetLayout
            else -> super.getLayout(viewType)
        }
    }

    /**
     * A custom name is checked only when a date exists, so a model with no date always gets
     * displayName, even if it asks for a custom name. If the primary parse returns null without
     * throwing, the fallback format is not tried.
     */
    fun formatDisplayDate(model: IBrowsable): String?{
        model.date?.let {
            try {
                if(model.shouldUseCustomName()){
                    return model.name
                }
                // The inner it is the parsed Date, which shadows the raw date string of the outer
                // let.
                inputDateFormat?.parse(it)?.let {
                    return displayDateFormat?.format(it)
                }
            } catch (e: Throwable) {
                //Strip ordinal suffixes and retry with the fallback format
                try{
                    // Dates like "5th March - Morning" fail the primary format, so the text before
                    // " - " is taken and ordinal suffixes followed by a space are dropped, giving
                    // "5 March" for the fallback format. Only "th", "nd", "rd" and "st" after a digit
                    // and before a space are removed, so a suffix at the very end of the string and
                    // words such as "August" are left in place.
                    val dateString= it.split(" - ")[0]
                            .replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 ")

                    // If the fallback format also fails, the error is swallowed and the method
                    // falls through to displayName.
                    fallbackDateFormat?.parse(dateString)?.let {
                        return displayDateFormat?.format(it)
                    }
                } catch (e: Throwable) {}
            }
        }
        // Reached when the date is null, when a parse gives null, or when both formats throw.
        return model.displayName
    }


    /**
     * Every view type, placeholders included, gets the same ContainerContentViewHolder through
     * createViewHolder.
     */
    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewType, view)
    }

    override fun getThumbnailHeight(): String {
        return ReaderManagerInstance.getInstance()?.applicationContext?.resources?.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight).toString()
    }

    /**
     * Every model shares the one thumbnails temp directory from the path manager.
     */
    override fun getThumbnailDirectory(model: IBrowsable): String {
        return ReaderManagerInstance.getInstance().pathManager.getTempDirFor("thumbnails")
    }

    /**
     * The model's own image wins; otherwise an endpoint URL is built from the id, a fixed "1"
     * argument, the adapter's imageWidth and the model's lastModified. Any failure is reported,
     * and an empty string is returned.
     */
    override fun getImageUrl(model: IBrowsable): String {
        try{
            return model.image ?: ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(
                model.id,"1",imageWidth, model.lastModified).toString()
        }catch (e: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
        return ""
    }

    /**
     * Label and sub-label both show the same formatted date text.
     */
    override fun getLabel(model: IBrowsable): String? {
        return formatDisplayDate(model)
    }

    override fun getSubLabel(model: IBrowsable): String? {
        return formatDisplayDate(model)
    }

    /**
     * mItemClickListener comes from the base adapter, not from the click listeners passed to this
     * constructor.
     */
    override fun createViewHolder(viewType: Int, view: View): ContentViewHolder {
        return ContainerContentViewHolder(view, mItemClickListener)
    }

    /**
     * No-items rows skip binding entirely. Other rows are bound by the base adapter and then get
     * the primary font, bold for row 0 and normal for the rest.
     */
    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {

        if(items?.get(position) is NoItemsModel){
            return
        }

        super.onBindViewHolder(contentViewHolder, position)

        try {
            val typeface = ResourcesCompat.getFont(contentViewHolder.itemView.context, R.font.primary)
            contentViewHolder.textView?.setTypeface(typeface, if (position == 0) Typeface.BOLD else Typeface.NORMAL)
            contentViewHolder.timeStamp?.setTypeface(typeface, if (position == 0) Typeface.BOLD else Typeface.NORMAL)

            // Row 0 is bound again with this adapter's own click and long-click listeners and a
            // callback that redraws row 0.
            if (position == 0) {
                contentViewHolder.bindContent(
                    position,
                    null,
                    clickListener,
                    longClickListener,
                    { notifyItemChanged(0) },
                    false)
            }
        } catch (e: Throwable) {
            // Font or binding failures are only printed, so the row keeps whatever the base bind
            // produced.
            e.printStackTrace()
        }
    }

    /**
     * Only PublishedEdition models are handled. An active download is cancelled through
     * toggleDownload and its row redrawn. An edition with no stored template edition is downloaded
     * if downloading is allowed now, otherwise the refresh callback runs. An edition that has a
     * stored template edition is deleted.
     */
    override fun onDownloadClicked(holder: ContentViewHolder?, model: IBrowsable){
        try {
            if(model is PublishedEdition){
                //Resolve edition state
                val manager = SdkManagerInstance.instance?.publishedEditionsManager
                // Stays null when there is no manager, and the check below then treats the edition
                // as not downloading.
                val isDownloading : Boolean? = manager?.downloadManager?.activeDownloads?.containsKey(model.getDownloadId())

                //Instantly Cancel queued downloads
                if (isDownloading == true){
                    manager?.downloadManager?.toggleDownload(model, true,false)
                    notifyItemChanged(items.indexOf(model))
                }else {
                    // A stored template edition is taken as meaning the edition is already
                    // downloaded; updateDownloadButton uses the same test.
                    if (manager?.getTemplateEdition(model.getDownloadId()) == null) {
                        if(SdkManagerInstance.instance?.canDownloadNow(holder?.itemView?.context) == true){
                            // onHandleDownload looks up the edition from the holder's position
                            // tag, not from this model.
                            onHandleDownload(holder, true)
                        }else{
                            refreshCallback?.invoke()
                        }
                    }else{
                        //Instantly Delete downloaded edition
                        val itemState = model.editionGuid?.let { itemStates?.put(it, BasicContentAdapter.ITEM_STATE.DELETING) }
                        onHandleDelete(holder, model)
                    }
                }
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * Resolves the download state of a browsable object and updated the button accordingly
     * holder - The holder for the edition
     * model - The object for the edition
     */
    override fun updateDownloadButton(holder: ContentViewHolder?, model: IBrowsable?) {

        try {
            if (model is PublishedEdition) {
                val manager = SdkManagerInstance.instance?.publishedEditionsManager

                //Check if edition is in active list, or in download state state
                val existingEditionConfig = manager?.getTemplateEdition(model.getDownloadId())
                // With == true, a missing manager or download map counts as not downloading.
                val isDownloading : Boolean = manager?.downloadManager?.activeDownloads?.containsKey(model.getDownloadId()) == true

                // A stored template edition takes precedence, so an edition that is both stored
                // and in the active list shows as complete.
                if (existingEditionConfig != null) {
                    //Apply state for downloaded edition
                    holder?.downloadButton?.setDownloadComplete()
                } else if (isDownloading) {
                    // Position -1 goes into the packet. downloadEdition reuses the id's existing
                    // listener, points its packet at this holder and asks for the download again,
                    // but only if downloading is allowed now.
                    holder?.let { downloadEdition(it, -1, model) }
                } else {
                    //Apply state for non Downloaded edition
                    holder?.downloadButton?.setNotDownloaded()
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,"PS_BasicContentAdapter",e))
        }
    }

    /**
     * Clears existing listeners for content.
     */
    fun clearDownloadListeners(){
        // The maps are cleared only at the end of the try, so an exception in the loop leaves both
        // maps filled.
        try {
            val keys : Set<String>? = downloadTasks?.keys
            if (!keys.isNullOrEmpty()){
                val manager = SdkManagerInstance.instance?.publishedEditionsManager

                keys.forEach { key ->
                    val listener = downloadTasks?.get(key)
                    // For each task key with an edition listener, the download manager's listener
                    // is removed first. If a packet holding a PublishedEdition is stored for that
                    // listener, the edition's listeners are removed from the editions manager too.
                    if (listener is IPublishedEditionListener){
                        //Remove any standard listener ( not new )
                        manager?.downloadManager?.removeDownloadListener(key, listener)

                        //Remove any in-app listeners that were previously attached
                        if(downloadListeners?.containsKey(listener)==true)(downloadListeners?.get(listener) as FeedEditionArchivePacket?)?.content?.let {
                            (it as? PublishedEdition)?.let { edition ->
                                manager?.removeListeners(edition, listener, null)
                            }
                        }
                    }
                }
            }
            downloadListeners?.clear()
            downloadTasks?.clear()
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /**
     * Starts downloading the given published edition, or runs the refresh callback when downloading isn't possible now
     */
    fun downloadEdition(holder: ContentViewHolder, position : Int, model: IBrowsable) {

        try {
            // A null result, for example when there is no SDK instance, is treated as not allowed.
            val canDownload: Boolean? = SdkManagerInstance.instance?.canDownloadNow(holder.itemView.context)
            if (canDownload == true){

                if (model is PublishedEdition) {
                    val downloadId = model.getDownloadId()

                    // With no download id, nothing starts and the button is left unchanged.
                    if (downloadId != null) {
                        //Remove internal downloadEdition response marker on start download
                        downloadedEditions.remove(downloadId)
                        // The stored hashes for the edition's guid are dropped before the download
                        // begins.
                        SdkManagerInstance.instance?.readerManager
                            ?.contentManager
                            ?.removeEditionHashesForPageType(model.editionGuid)

                        //Obtain the respective listener for that edition ID
                        var listener= downloadTasks?.get(downloadId) as? IPublishedEditionListener
                        // One listener per download id is reused on every call. It keeps the
                        // holder from its first creation, which it uses only for toasts, while the
                        // packet below always takes the latest holder.
                        if (listener==null){
                            listener = DownloadEditionListener(holder, this, downloadId)
                            downloadTasks?.put(downloadId, listener)
                        }

                        // The packet is reused and overwritten each time, so
                        // updateDownloadProgress always draws on the most recently passed holder
                        // and position, which may be -1 from updateDownloadButton.
                        var packet = downloadListeners?.get(listener) as FeedEditionArchivePacket?
                        if(packet==null)packet = FeedEditionArchivePacket()
                        packet.content = model
                        packet.position=position
                        packet.progressListener = listener
                        packet.viewHolder = holder
                        downloadListeners?.put(listener, packet)

                        // The same listener instance is passed here because updateDownloadProgress
                        // finds the packet by listener identity.
                        SdkManagerInstance.instance?.publishedEditionsManager?.downloadPublishedEdition(model, listener, null, false)
                        holder.downloadButton?.setShowWorking()
                    }
                }
            }else{
                // No download is attempted and the button is left as it was.
                runRefreshCallback()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,"PS_BasicContentAdapter",e))
        }
    }

    /**
     * The payload bind has no no-items early return and always runs the base bind first. A
     * no-internet row shown by a LoadingContentViewHolder then gets longClickListener as the plain
     * click handler on its image.
     */
    override fun onBindViewHolder(holder: ContentViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        try {
            if(items?.get(position) is NoInternetModel) {
                if(holder is LoadingContentViewHolder){
                    holder.imageView?.setOnClickListener(longClickListener)
                }
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    companion object{
        /**
         * The button shows the working state until deleteDownloadedEdition calls back, and then it
         * is set to not downloaded. A model that isn't a PublishedEdition passes a null download
         * id. The DELETING item state set by onDownloadClicked is not cleared here.
         */
        fun onHandleDelete(holder: ContentViewHolder?, model: IBrowsable){
            try {
                //Cancel Any spinning
                holder?.downloadButton?.setShowWorking()

                //Remove the downloaded edition
                val manager = SdkManagerInstance.instance?.publishedEditionsManager
                manager?.deleteDownloadedEdition(holder?.itemView?.context, (model as? PublishedEdition)?.getDownloadId(), {
                    holder?.downloadButton?.setNotDownloaded()
                })
            } catch (e: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
                exception.setInternalException(e)
                NewsstandManager.reportException(exception)
            }
        }

        /**
         * Tied to one download id and one adapter. Each callback forwards a state to
         * adapter.updateDownloadProgress along with this instance, and the adapter uses that
         * instance as the key to find the edition's packet.
         */
        class DownloadEditionListener(val holder: ContentViewHolder, val adapter: FeedEditionArchiveAdapter, val editionId: String): IPublishedEditionListener {

            override fun onDownloadCompleted(classType: Class<*>){
                //Edition downloaded
                val state = PSEditionManager.PSDownloadState.COMPLETED
                val id = editionId
                adapter.updateDownloadProgress(id, state = state, listener = this)

                // Repeated completion callbacks for the same id give only one toast until
                // downloadEdition removes the marker.
                if (!adapter.downloadedEditions.containsKey(id)) {
                    adapter.downloadedEditions[id] = true
                    PSUtils.displayToast(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.downloadManager_downloadedEdition)
                    )
                }
            }

            override fun onContentUpdated(model: PublishedEditionContentModel) {
                //Handle no ops here
            }

            /**
             * A toast is shown when the download is queued, and the button then moves to the
             * working state through the QUEUED branch.
             */
            override fun onDownloadStarted(model: PublishedEditionContentModel) {
                //Download started in queue
                PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.downloadManager_downloadingEdition))
                adapter.updateDownloadProgress(editionId, state = PSEditionManager.PSDownloadState.QUEUED, listener = this)
            }

            override fun failed(exception: ContentException) {
                //Edition failed download
                adapter.updateDownloadProgress(editionId, state = PSEditionManager.PSDownloadState.FAILURE, listener = this)
            }

            /**
             * byteStreamLength goes into the progress parameter and bytesDownloaded alongside it,
             * and both reach the button's updateProgress unchanged.
             */
            override fun onDownloadProgress(psrDownloadState: String?, filesToDownload: Int, filesDownloaded: Int, byteStreamLength: Int, bytesDownloaded: Int) {
                //Update progress on download
                adapter.updateDownloadProgress(editionId, byteStreamLength, bytesDownloaded, PSEditionManager.PSDownloadState.DOWNLOADING, this)
            }
        }
    }

    /**
     * Update progress for a given editionID
     */
    fun updateDownloadProgress(editionId : String, progress : Int = -1, bytesDownloaded : Int = -1, state : PSEditionManager.PSDownloadState, listener: DownloadEditionListener){
        // Nothing is drawn when the listener has no packet, for example after
        // clearDownloadListeners. Non-progress states store -1 in downloadProgress because of the
        // defaults.
        try {

            val content : FeedEditionArchivePacket? = downloadListeners?.get(listener) as FeedEditionArchivePacket?
            content?.let {
                // The content is always a PublishedEdition, because downloadEdition stores it only
                // after that type check.
                val id  = (it.content as PublishedEdition).getDownloadId()

                if(id!=null){
                    downloadProgress?.put(id, progress)

                    content.viewHolder.let {
                        if(it is ContentViewHolder) {
                            // The holder's tag is read again because holders are recycled. If the
                            // holder now shows another edition, for example edition B at position
                            // 5 while A downloads, the ids differ and the button is left alone,
                            // while downloadProgress is still updated.
                            val position = it.itemView.getTag(R.id.tag_metaPosition)

                            if (position is Int) {
                                val model = mList?.get(position)
                                if (model is PublishedEdition && (model.getDownloadId().contentEquals(id)) && it.downloadButton != null) {
                                    when (state) {
                                        PSEditionManager.PSDownloadState.QUEUED ->
                                            //Waiting for other downloads
                                            it.downloadButton?.setShowWorking()
                                        PSEditionManager.PSDownloadState.FAILURE ->
                                            //Download failed
                                            it.downloadButton?.setNotDownloaded()
                                        PSEditionManager.PSDownloadState.COMPLETED ->
                                            //Download finished
                                            it.downloadButton?.setDownloadComplete()
                                        else -> {
                                            //Downloading
                                            it.downloadButton?.setIsDownloading()
                                            it.downloadButton?.updateProgress(progress, bytesDownloaded)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //Log for ease of debugging/ tracking
            if(PSUtils.isDebug())Log.d("PS_BasicContentAdapter", "$editionId, Downloading: $progress%")
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,"PS_BasicContentAdapter",e))
        }
    }

    /**
     * Checks access to the edition at the holder's position before downloading it
     */
    fun onHandleDownload(holder: ContentViewHolder?, forceDownload : Boolean){
        // The edition comes from mList at the holder's position tag. A holder with no Int tag, or
        // a non-edition at that position, does nothing.
        if (holder == null) return
        try {
            val position = holder.itemView.getTag(R.id.tag_metaPosition)
            if (position is Int) {

                val model = mList?.get(position)
                if (model is PublishedEdition) {
                    //Resolve the edition access before download
                    val manager = ReaderManagerInstance.getInstance().securityManager
                    // The access check uses the "Reader" value, the edition guid and the
                    // publication's productId; a null publication passes a null productId.
                    if(manager.hasAccess("Reader", model.editionGuid, publication?.productId)){
                        downloadEdition(holder, position, model)
                    }else {
                        // When access is denied, the failure is reported with INVALID_ACCESS, and
                        // the download starts only if the callback reports success, using the
                        // holder and position captured here.
                        manager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, { success, _, _ ->
                            if (success) downloadEdition(holder, position, model)
                        })
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,"PS_BasicContentAdapter",e))
        }
    }

}
