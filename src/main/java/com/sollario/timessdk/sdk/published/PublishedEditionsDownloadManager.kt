/*
 * Queues downloads of published editions so that one runs at a time, keeps listeners for each
 * edition guid, and requests the feed that lists published editions. currentEdition marks the
 * active download and downloaders holds the downloader for each guid. A request that arrives while
 * another edition is active goes into editionStack; downloadNextEdition, called here when the
 * active edition is removed, clears currentEdition and starts the next queued one. Results come
 * back through PublishedEditionDownloadCallback and PublishedEditionsFeedCallback, which both
 * receive this manager. Most methods catch Throwable, report it through ReaderManager and return
 * false or nothing rather than throwing.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import android.text.TextUtils

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.UnpublishedEditionDownloader
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

import java.util.Collections
import java.util.LinkedHashMap
import java.util.Stack

open class PublishedEditionsDownloadManager(mReaderManager:ReaderManager): IPublishedEditionsDownloadManager{

    /**
     * Feed listeners keyed by application guid; this class only reads entries, to report feed
     * failures, and removes them.
     */
    val listenersByGuid = LinkedHashMap<String?, PublishedEditionsListener>()
    /**
     * Edition listeners keyed by edition guid, null included; addListener keeps each list free of
     * duplicates.
     */
    val listenerLists = HashMap<String?, ArrayList<IPublishedEditionListener>>()
    /**
     * A downloader is stored when its download starts, and removeEdition or a failed start removes
     * it. While an entry exists, downloadPublishedEdition will not start that guid again.
     */
    val downloaders = HashMap<String, IPublishedEditionDownloader>()
    /**
     * Pending editions are inserted at the bottom and popped from the top, so they start in
     * arrival order: queuing A then B gives [B, A], and pop returns A first.
     */
    val editionStack = Stack<PublishedEdition>()
    var currentEdition: PublishedEdition? = null
    override val readerManager:IReaderManager = mReaderManager

    /**
     * Returns true only when the listener is newly added; a new list is stored in the map only
     * once it holds the listener.
     */
    override fun addListener(editionGuid: String?, listener: IPublishedEditionListener): Boolean{
        var success = false
        var listenerList: ArrayList<IPublishedEditionListener>? = listenerLists[editionGuid]
        try {
            if (listenerList == null) {
                listenerList = ArrayList<IPublishedEditionListener>()
            }
            if (!listenerList.contains(listener)) {
                listenerList.add(listener)
                listenerList.trimToSize()
                listenerLists[editionGuid] = listenerList
                success = true
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
        }
        return success;
    }

    /**
     * Returns false only for an edition without a guid or on an exception. Every call cancels the
     * stored downloader and drops the queue entry. Listeners survive unless forceDelete or
     * isLiveEdition is set, and a DELETE_EDITION action is sent only on forceDelete.
     */
    override fun removeEdition(edition: PublishedEdition, forceDelete: Boolean, isLiveEdition: Boolean): Boolean{
        var success = false
        try {
            val editionGuid = edition.editionGuid;
            if (editionGuid != null) {
                //Clear listeners if needing removed
                if ((forceDelete || isLiveEdition) && listenerLists.containsKey(editionGuid)) {
                    val listeners = listenerLists[editionGuid]
                    if (listeners != null) {
                        listeners.clear();
                    }
                    listenerLists.remove(editionGuid);
                }

                //Remove downloader if stored
                if (downloaders.containsKey(editionGuid)) {
                    val downloader = downloaders[editionGuid]
                    downloader?.cancel()
                    downloaders.remove(editionGuid);
                }

                //Remove cache for entire edition
                if (forceDelete) {
                    val action = Action();
                    action.setName(Action.ActionName.DELETE_EDITION);
                    action.addParam(Action.ActionParam.EDITION_GUID, editionGuid);
                    action.addParam(Action.ActionParam.EDITION, edition);
                    action.addParam(Action.ActionParam.APPLICATION_GUID, edition.applicationGuid);
                    action.addParam(Action.ActionParam.PUBLISHED_DATE, edition.publishedDate);
                    // formatDateString runs only when the global SdkManager exists; otherwise the
                    // DATE parameter is null.
                    action.addParam(Action.ActionParam.DATE, SdkManagerInstance.sdkManager?.formatDateString(edition.getDate()))
                    val actionManager: IActionManager? = readerManager.getActionManager()
                    actionManager?.notify(action)
                }

                //Remove edition from the queue
                val storedEdition = editionStack.firstOrNull { p -> p.editionGuid == editionGuid }
                // Only the first match is removed; within this class each guid is queued at most
                // once, since downloadPublishedEdition removes a match before re-queuing.
                if (storedEdition != null) {
                    editionStack.remove(storedEdition)
                }
                // Removing the active edition starts the next queued one through
                // downloadNextEdition, which leaves currentEdition null when the queue is empty.
                if (currentEdition?.editionGuid == edition.editionGuid) {
                    downloadNextEdition()
                } else if (editionStack.isEmpty() && currentEdition?.editionGuid?.let { downloaders.containsKey(it) } != true) {
                    currentEdition = null
                }
                success = true
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
        }
        return success;
    }

    /**
     * currentEdition is cleared first, so the popped edition passes the busy check in
     * downloadPublishedEdition instead of being queued again. With both flags false it gets a
     * PublishedEditionDownloader. If its guid still has a stored downloader, nothing starts and
     * currentEdition stays null.
     */
    override fun downloadNextEdition(){
        try {
            currentEdition = null
            if (!editionStack.isEmpty()) {
                val entity = editionStack.pop()
                downloadPublishedEdition(entity, null, false, false)
            }
        } catch (throwable:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
        }
    }

    override fun removeListenersByGuid(editionGuid: String?) {
        if (listenersByGuid.containsKey(editionGuid)){
            listenersByGuid.remove(editionGuid)
        }
    }

    /**
     * Returns true when the edition is started, queued or already active. Returns false when it
     * has no guid, when nothing is active but a downloader for its guid is still stored, or on an
     * exception. The listener is registered before these checks, so it stays even for a queued or
     * refused request.
     */
    override fun downloadPublishedEdition(publishedEdition: PublishedEdition, listener:IPublishedEditionListener?, overwriteexisting: Boolean, isLiveEdition: Boolean): Boolean{
        var success = false
        try {
            val editionGuid = publishedEdition.editionGuid
                if (editionGuid != null) {
                    if(listener != null){
                        addListener(editionGuid, listener)
                    }

                    //Check if pending download, or already downloading
                    if (currentEdition != null) {
                        //If the edition has changed, remove it from the stack if stored and queue it again
                        if (currentEdition!!.getId() != publishedEdition.getId()) {

                            //If edition is stored, remove from stack
                            val foundEdition = editionStack.firstOrNull { p -> p.editionGuid == publishedEdition.editionGuid }
                            if (foundEdition != null) {
                                editionStack.remove(foundEdition)
                            }
                            //Place the edition at the bottom of the stack
                            Collections.reverse(editionStack)
                            // Example: stack [A, B] with B on top is reversed to [B, A], gets C
                            // pushed as [B, A, C] and is reversed to [C, A, B], so B, then A, then
                            // C are popped.
                            editionStack.push(publishedEdition)
                            Collections.reverse(editionStack)
                        }
                        success = true //Pending download, or already downloading

                    }else if (!downloaders.containsKey(editionGuid)) {
                        //Start new download
                        currentEdition = publishedEdition
                        //Choose the downloader for this edition
                        val sdkManager: SdkManager? = SdkManagerInstance.sdkManager
                        val shouldDownloadLive = sdkManager != null && sdkManager.downloadWhileReading
                        val currentDownloader: IPublishedEditionDownloader
                        // A live edition always gets UnpublishedEditionDownloader and a
                        // non-overwriting one gets PublishedEditionDownloader. An overwriting one
                        // gets PublishedEditionDownloader only when the SdkManager exists with
                        // downloadWhileReading on, and UnpublishedEditionDownloader otherwise. A
                        // failing newInstance lands in the catch below.
                        currentDownloader = when {
                            isLiveEdition -> UnpublishedEditionDownloader::class.java.newInstance()
                            overwriteexisting && shouldDownloadLive -> PublishedEditionDownloader::class.java.newInstance()
                            !overwriteexisting -> PublishedEditionDownloader::class.java.newInstance()
                            else -> UnpublishedEditionDownloader::class.java.newInstance()
                        }

                        // The downloader is stored before the download begins, so removeEdition
                        // can cancel it while the download is running.
                        downloaders[editionGuid] = currentDownloader
                        currentDownloader.download(
                            readerManager.getApplicationContext(),
                            publishedEdition,
                            ReaderManagerInstance.getInstance().getContentManager(),
                            ReaderManagerInstance.getInstance().getParserManager(),
                            ReaderManagerInstance.getInstance().getPathManager(),
                            ReaderManagerInstance.getInstance().getCacheManager(),
                            PublishedEditionDownloadCallback(this, editionGuid, publishedEdition)
                        )
                        success = true
                    }
                }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
            // The active edition is released only when it is this same object, so a failure while
            // queuing leaves a different active download alone; the listener is told of the
            // failure but stays registered.
            if (currentEdition === publishedEdition) {
                currentEdition = null
                publishedEdition.editionGuid?.let { downloaders.remove(it) }
            }
            if(listener != null){
                listener.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
            }
        }
        return success;
    }

    override fun downloadPublishedEditions(url:String?, accountGuid:String? , applicationGuid:String?): Boolean{
        var success = false
        try {
            var mContentUrl: String? = null
            val endPoint: String = url?: ""
            // A null or empty url falls back to the urls_sdk_listPublishedEditions string
            // resource; without an application context nothing is requested and false is returned.
            if (TextUtils.isEmpty(endPoint)){
                val context: Context? = ReaderManagerInstance.getInstance().getApplicationContext()
                if (context != null) {
                    mContentUrl = context.getString(R.string.urls_sdk_listPublishedEditions);
                }
            }else {
                mContentUrl = endPoint
            }
            if (mContentUrl != null) {
                    //Replace any template values in final url
                if (accountGuid != null) {
                    // String.replace substitutes every occurrence; a null guid leaves its
                    // placeholder in the url unchanged.
                    mContentUrl = mContentUrl.replace("{{{accountGuid}}}", accountGuid);
                }
                if (applicationGuid != null) {
                    mContentUrl = mContentUrl.replace("{{{applicationGuid}}}", applicationGuid);
                }

                //Build content options
                val options = ContentOptions()
                // Without a network only cached content is used; with one, the network is
                // preferred.
                options.cacheStrategy = if (!NetworkUtils.isNetworkAvailable(readerManager.getApplicationContext())) "cache_only" else "prefer_network"
                val contentManager: IContentManager? = ReaderManagerInstance.getInstance().getContentManager()
                // If there is no content manager, no request is made, but true is still returned.
                contentManager?.getFeed(mContentUrl, options, PublishedEditionsFeedCallback(this, applicationGuid, options))
                success = true
            }
        } catch ( throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
            // The failure goes to the feed listener stored under the application guid, if any,
            // which is the null key when applicationGuid is null.
            if (listenersByGuid.containsKey(applicationGuid)) {
                val listener = listenersByGuid[applicationGuid]
                listener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable))
            }
        }
        return success;
    }

    /**
     * True while any guid has an entry, even an empty list, since removeListener never removes
     * keys.
     */
    override fun hasListeners(): Boolean{
        return listenerLists.isNotEmpty()
    }

   /**
    * Returns true whenever the guid has a list, even an empty one, so true does not mean a
    * listener ran. A listener that throws ends the loop, later listeners are skipped and false is
    * returned.
    */
   override fun notifyListeners(editionGuid: String?, content: PublishedEditionContentModel?): Boolean{
        var success = false
        try {
            if (listenerLists.containsKey(editionGuid)) {
                val listeners = listenerLists[editionGuid]
                if (listeners != null) {
                    for (listener in listeners) {
                        listener.onContentReady(content)
                    }
                    success = true
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
        }
        return success
    }

    /**
     * Returns true whenever the guid has an entry, whether or not the listener was in its list.
     */
    override fun removeListener(editionGuid: String?, listener: IPublishedEditionListener): Boolean{
        var success = false
        try {
            if (listenerLists.containsKey(editionGuid)) {
                val listeners = listenerLists[editionGuid]
                if (listeners != null) {
                    listeners.remove(listener);
                }
                success = true
            }
        } catch (throwable:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
        }
        return success;
    }

    /**
     * Writes the current time in milliseconds under the edition's storageKey in the
     * editionDownloadedTimeStamps preferences; commit writes synchronously and blocks the calling
     * thread until the write finishes.
     */
    override fun saveDownloadTimestamp(publishedEdition: PublishedEdition){
        try {
            val context: Context? = readerManager.getApplicationContext()
            val prefs = context?.getSharedPreferences("editionDownloadedTimeStamps",
                Context.MODE_PRIVATE
            )
            if (prefs != null) {
                val prefsEditor = prefs.edit()
                    prefsEditor.putLong(publishedEdition.storageKey, System.currentTimeMillis())
                prefsEditor.commit();
            }
        } catch (throwable:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.getSimpleName(), throwable));
        }
    }
}
