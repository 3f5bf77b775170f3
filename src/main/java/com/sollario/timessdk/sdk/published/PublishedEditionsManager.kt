/*
 * Manages published editions for the reader SDK. It keeps in-memory caches of edition-list models,
 * downloaded page collections and content models, and tracks the listeners waiting on each
 * published guid. List fetches and edition downloads are handed to
 * PublishedEditionsDownloadManager, and the callback objects created here receive the results.
 * Downloaded editions are stored as serialized objects in the app's files; a read falls back
 * through a second stream format and then a legacy class, saving the result again. Background list
 * refresh and download are chained through WorkManager, and most methods report exceptions through
 * ReaderManager.reportError instead of throwing them.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.CancelWorkRunnable

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PubgihhheEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.published.worker.PublishedEditionBackgroundDownloadWorker
import com.sollario.timessdk.sdk.published.worker.PublishedEditionListRefreshWorker
import com.sollario.timessdk.util.DecompressibleInputStream
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.FileManipUtils
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import com.sollario.utilities.ThreadUtils
import com.spreedinc.providers.talrotia.ladailynews.R

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlin.io.readBytes
import kotlin.text.Charsets
import kotlin.text.replace

/**
 * Built from a concrete ReaderManager, which is kept only as its IReaderManager interface.
 * Downloads go through the download manager it is given.
 */
class PublishedEditionsManager(
    mReaderManager: ReaderManager,
    val downloadManager: PublishedEditionsDownloadManager
) :  IPublishedEditionsManager {

    val readerManager: IReaderManager = mReaderManager

    // Caches
    var pageCollections: HashMap<String, PageCollection>? = HashMap()
    /**
     * Looked up by edition filter type in findModelForEdition and by edition guid in
     * downloadPublishedEditions. Being a LinkedHashMap keeps insertion order, which decides which
     * model the fallback search in findModelForEdition returns first.
     */
    val editionsModels = LinkedHashMap<String, PublishedEditionsModel>()
    /**
     * Keyed by edition guid, as getEditionContentModel reads it.
     */
    val editionContentModels = LinkedHashMap<String, PublishedEditionContentModel>()

    /**
     * Used as the source name in every ContentException this class reports.
     */
    val className = this::class.simpleName
    /**
     * 5 × 60 × 1000 = 300,000 ms, that is five minutes.
     */
    val retryIntervalMillis: Long = 5 * 60 * 1000L
    /**
     * 60 × 60 × 1000 = 3,600,000 ms. downloadPublishedEditions treats a cached model as fresh
     * within this window after its entry in lastUpdateTimes.
     */
    val cacheExpiryMillis: Long = 60 * 60 * 1000L

    // === Pending States ===
    val pendingPublishedEditions = LinkedHashMap<String, Any>()
    // === Composite Listener Tracking ===
    val editionListenersByGuid = HashMap<String, IPublishedEditionListener>()
    /**
     * One listener list per published guid. downloadPublishedEdition adds to these lists without
     * duplicates, and removeListeners removes from them. Lists left empty stay in the map.
     */
    val publishedEditionListeners = HashMap<String, ArrayList<IPublishedEditionListener>>()
    /**
     * Same per-guid bookkeeping as publishedEditionListeners, for template-edition listeners.
     */
    val templateEditionListeners = HashMap<String, ArrayList<ITemplateEditionListener>>()

    /**
     * Read by downloadPublishedEditions. A missing entry counts as updated "now", so that model is
     * treated as fresh.
     */
    val lastUpdateTimes = HashMap<String, Long>()

    /**
     * These two hold the section and filter of the most recent request that went to the network.
     * Cache hits do not change them.
     */
    var lastRequestSection: String? = null
    var lastRequestFilter: String? = null

    /** Update methods */

    override fun updateDownloadedEditions(applicationGuid: String, listener: PublishedEditionsListener) {
        try {
            // The "template" page type restricts the database query to template editions. The
            // listener is answered only through UpdateDownloadedEditionsCallback.
            var options =  ContentOptions()
            options.pageType = "template"
            // If getContentManager returns null, nothing runs and the listener is never called.
            readerManager.getContentManager()?.getEditionListFromDb(null,
                true, UpdateDownloadedEditionsCallback(listener,this, applicationGuid), options)
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, className, e)
            ReaderManager.reportError(exception)
            listener.failed(exception)
        }
    }

    /**
     * Resolution order. First, an exact key match; a null filter matches a null key, because
     * LinkedHashMap allows one. Otherwise, and only when the filter is null, the models are
     * scanned in insertion order.
     */
    override fun findModelForEdition(editionFilterType: String?, publishedGuid: String?): PublishedEditionsModel? {
        if (editionsModels.containsKey(editionFilterType)) {
            return editionsModels[editionFilterType]
        }
         else if (editionFilterType == null && !editionsModels.isEmpty()) {
            for (key in editionsModels.keys) {
               var model =  editionsModels[key]
               // With no guid, the first latest edition that is not archived is chosen; with a
               // guid, the first edition with that edition guid. The `== true` and `== false`
               // checks make null flags count as no match.
               var edition = model?.getAllEditions()?.firstOrNull {
                   if (publishedGuid == null) it.isLatest == true && it.isArchived == false else it.editionGuid == publishedGuid
               }
                if(edition != null) {
                    return editionsModels[key]
                }
            }
        }
        // Also reached when a non-null filter has no entry, because the scan runs only for a null
        // filter.
        return null
    }


    /**
     * The guid is looked up in pageCollections. If nothing is cached under it, the method does
     * nothing and the listener is never called.
     */
    override fun deleteDownloadedEdition(context: Context, publishedGuid: String?, listener: Listeners.CompleteFailedListener) {
        try {
            val downloadedEdition = pageCollections?.get(publishedGuid)
            downloadedEdition?.let {
                // A template edition is first fetched again by its edition guid, and
                // DeleteEditionListener finishes the removal. Any other page collection goes
                // straight to removeEdition.
                if (it is TemplateEdition) {
                    readerManager.getContentManager()?.getEdition(it.getEditionGuid(), "template", DeleteEditionListener(this,
                        context, it, listener)
                    )
                } else {
                    removeEdition(it, listener)
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
            listener.failed()
        }
    }

    /** Deletes the downloaded edition with this guid; onDeleted runs once it is gone. */
    fun deleteDownloadedEdition(context: Context?, publishedGuid: String?, onDeleted: () -> Unit) {
        // A null context falls back to the reader manager's application context. Failures are
        // ignored, so onDeleted runs only when the delete completes.
        deleteDownloadedEdition(context ?: readerManager.getApplicationContext(), publishedGuid, object : Listeners.CompleteFailedListener {
            override fun complete() = onDeleted()

            override fun failed() {}
        })
    }

    override fun downloadPublishedEditions(sectionFilter: String?, editionFilterType: String?, editionGuid: String?,
        contentOptions: ContentOptions?, listener: PublishedEditionsListener): Boolean {
        try {
            val now = System.currentTimeMillis()
            // The cache check uses editionGuid as the key into editionsModels. On a hit, the
            // cached model is delivered at once, even if a network refresh follows.
            val alreadyFetchedModel = editionsModels.containsKey(editionGuid)
            if (alreadyFetchedModel) {
                listener.loaded(editionsModels[editionGuid])
                if (editionGuid != null) {
                    // For example, with now = 1,000,000 and a stored time of 0, the check is
                    // 1,000,000 < 3,600,000. That is fresh, so the method returns without
                    // fetching. A stored time of −3,000,000 would give 600,000, which is stale.
                    val lastUpdated = lastUpdateTimes[editionGuid] ?: now
                    // The cached list is still fresh
                    if (now < lastUpdated + cacheExpiryMillis) {
                        // A null editionGuid never takes this shortcut. It always falls through to
                        // a network fetch.
                        downloadManager.onEditionsCached(editionGuid)
                        return true
                    }
                }
            }
            lastRequestSection = sectionFilter
            lastRequestFilter = editionFilterType
            val editionsCallback = DownloadPublishedEditionsCallback(this, editionGuid, contentOptions, listener)
            if (editionGuid != null) {
                // The callback is registered under the edition guid before the fetch starts, so
                // the download manager can route the result to it. Without a guid, no callback is
                // registered here.
                downloadManager.editionsListeners[editionGuid] = editionsCallback
            }
            downloadManager.downloadEditions(sectionFilter, editionFilterType, editionGuid)
            // True means a fetch was started or a cached model was used. False is returned only
            // after an exception.
            return true
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
            listener.failed(ContentException(ContentException.Reason.EXCEPTION, className, e))
        }
        return false
    }

    /** Download methods */

    override fun downloadPublishedEdition(publishedEdition: PublishedEdition,
                                          publishedEditionListener: IPublishedEditionListener?,
                                          templateEditionListener: ITemplateEditionListener?,
                                          isBackground : Boolean): Boolean {
        try {
            val publishedGuid = publishedEdition.publishedGuid
            // With no published guid, no listener is registered and nothing is downloaded.
            if (publishedGuid.isNullOrEmpty()) return false

            if (publishedEditionListener != null) {
                if(!publishedEditionListeners.containsKey(publishedGuid)) {
                    publishedEditionListeners[publishedGuid] = ArrayList<IPublishedEditionListener>()
                }
                publishedEditionListeners[publishedGuid]?.let {
                    if(!it.contains(publishedEditionListener)) {
                        it.add(publishedEditionListener)
                        // trimToSize only shrinks the list's spare capacity and does not change
                        // its contents.
                        it.trimToSize()
                    }
                }
            }

            if (templateEditionListener != null) {
                if(!templateEditionListeners.containsKey(publishedGuid)) {
                    templateEditionListeners[publishedGuid] = ArrayList<ITemplateEditionListener>()
                }
                templateEditionListeners[publishedGuid]?.let {
                    if(!it.contains(templateEditionListener)) {
                        it.add(templateEditionListener)
                        it.trimToSize()
                    }
                }
            }

            // getOrPut keeps the internal listener made on the first call for this guid. A
            // template listener passed on a later call is therefore kept only in
            // templateEditionListeners and not in that internal listener.
            val listener =  editionListenersByGuid.getOrPut(publishedGuid) {
                PublishedEditionInternalListener(publishedEdition,this, templateEditionListener)
            }

            return if(publishedEdition.editionGuid != null) {
                // The last argument is true only when the SDK is set to download over Wi-Fi only
                // and Wi-Fi is not connected now.
                downloadManager.downloadEdition(publishedEdition, listener, isBackground,
                    SdkManagerInstance.sdkManager?.isWifiOnlyDownload() == true && !NetworkUtils.isWifiConnected(readerManager.getApplicationContext()))
            }
            else
                false

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
            publishedEditionListener?.failed(ContentException(ContentException.Reason.EXCEPTION, className, e))
            return false
        }

    }

    /** Background Worker methods */

    override fun scheduleEditionWorkers(context: Context, publishedGuid: String?) {
        try {
            var sectionGuid : String? = null
            // The guid is looked up as an edition guid inside the model that
            // findModelForEdition(null, null) returns. The edition's own publishedGuid is then
            // sent under the "publishedGuid" key.
            val edition = publishedGuid?.let {
                findEditionByGuid(it, findModelForEdition(null, null))
            }
            edition?.publishedGuid?.let { sectionGuid = it }

            // Both workers get the same input. Keys with null values are still put into the
            // builder.
            val inputData = Data.Builder()
                .putString("editionguid", publishedGuid)
                .putString("publishedGuid", sectionGuid)
                .putString("accountGuid", context.getString(R.string.accountGuid))
                .putString("applicationGuid", context.getString(R.string.applicationGuid))
                .build()

            val workManager = WorkManagerImpl.getInstance(readerManager.getApplicationContext())
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Cancels work already tagged "bgDownload" on WorkManager's task thread, so chains
            // scheduled by earlier calls are cancelled.
            val cancelRunnable = CancelWorkRunnable.forTag("bgDownload", workManager)
            workManager.workTaskExecutor.executeOnTaskThread(cancelRunnable)

            val refreshRequest = OneTimeWorkRequest.Builder(PublishedEditionListRefreshWorker::class.java)
                .addTag("bgDownload")
                .setInputData(inputData)
                .setConstraints(constraints)
                .build()

            val downloadRequest = OneTimeWorkRequest.Builder(PublishedEditionBackgroundDownloadWorker::class.java)
                .addTag("bgDownload")
                .setInputData(inputData)
                .setConstraints(constraints)
                .build()

            // WorkManager starts the download worker only after the refresh worker succeeds. Both
            // need a connected network.
            workManager.beginWith(listOf(refreshRequest))
                .then(listOf(downloadRequest))
                .enqueue()

        } catch (e: Exception) {
            // Only Exception is caught here, unlike the Throwable catches elsewhere in this class.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /** Cache Loading methods */

    override fun readDownloadedEdition(editionKey: String): PublishedEdition? {
        try {
            // getFileStreamPath resolves the key as a file name in the app's private files
            // directory.
            val downloadedFile = readerManager.getApplicationContext().getFileStreamPath(editionKey)
            if (downloadedFile.exists()) {
                try {
                    val fileInputStream = downloadedFile.inputStream()
                    try {
                        val objectInputStream = ObjectInputStream(fileInputStream)
                        // Reading a class other than PublishedEdition returns null without trying
                        // the fallback formats. Only a thrown error moves on to them.
                        val clsUnknwon = objectInputStream.readObject()
                        if (clsUnknwon is PublishedEdition) {
                            return clsUnknwon
                        }
                        return null
                    } catch (e: Throwable) {
                        // Second attempt: the file is opened again from the start and read through
                        // DecompressibleInputStream.
                        FileInputStream(downloadedFile.absolutePath).use { decompressibleFileStream ->
                            try {
                                DecompressibleInputStream(decompressibleFileStream).use { objectInputStream ->
                                    val clsUnknwon = objectInputStream.readObject()
                                    if (clsUnknwon is PublishedEdition) { // Rebuild it and store it again in the current format
                                        val updatedEdition = PublishedEdition(clsUnknwon.accountGuid,clsUnknwon.applicationGuid,clsUnknwon.name,
                                            clsUnknwon.description,clsUnknwon.editionGuid,clsUnknwon.publicationGuid,clsUnknwon.publishDate,clsUnknwon.imageUrl,
                                            clsUnknwon.thumbnailUrl,clsUnknwon.pageCount,clsUnknwon.isLatest,clsUnknwon.isArchived,clsUnknwon.editionDate,
                                            clsUnknwon.lastModified,clsUnknwon.sectionName,clsUnknwon.title,clsUnknwon.publishedGuid,clsUnknwon.type,
                                            clsUnknwon.url,clsUnknwon.version,clsUnknwon.zipUrl,clsUnknwon.zipSize,clsUnknwon.label,
                                            clsUnknwon.contentModel,clsUnknwon.downloadProgress,clsUnknwon.contents,clsUnknwon.downloadDate)
                                        saveEditionToFile(updatedEdition, editionKey)
                                        return updatedEdition
                                    }
                                }
                            } catch (e: Throwable) {
                                // Fall back to reading the file as the legacy edition class
                                FileInputStream(downloadedFile.absolutePath).use { legacyFileStream ->
                                    val migratedEditionFromLegacy = deserializeEdition(legacyFileStream)

                                    if(migratedEditionFromLegacy != null) {
                                        // The legacy object carries no content model, download
                                        // progress or download date, so these are set to null in
                                        // the migrated edition.
                                        val migratedEdition = PublishedEdition(migratedEditionFromLegacy.accountGuid, migratedEditionFromLegacy.applicationGuid, migratedEditionFromLegacy.name,
                                            migratedEditionFromLegacy.description, migratedEditionFromLegacy.editionGuid, migratedEditionFromLegacy.publicationGuid, migratedEditionFromLegacy.publishDate, migratedEditionFromLegacy.imageUrl,
                                            migratedEditionFromLegacy.thumbnailUrl, migratedEditionFromLegacy.pageCount, migratedEditionFromLegacy.isLatest, migratedEditionFromLegacy.isArchived, migratedEditionFromLegacy.editionDate,
                                            migratedEditionFromLegacy.lastModified, migratedEditionFromLegacy.sectionName, migratedEditionFromLegacy.title, migratedEditionFromLegacy.publishedGuid, migratedEditionFromLegacy.type,
                                            migratedEditionFromLegacy.url, migratedEditionFromLegacy.version, migratedEditionFromLegacy.zipUrl, migratedEditionFromLegacy.zipSize, migratedEditionFromLegacy.label,
                                            null, null, migratedEditionFromLegacy.contents, null)

                                        saveEditionToFile(migratedEdition, editionKey)
                                        return migratedEdition
                                    }
                                }
                            }
                        }
                        // Reached when the second reader returns some other class, or when the
                        // legacy read returns null.
                        return null
                    }
                } catch (e: Throwable) {
                    // An error thrown while running any of the fallbacks ends up here and gives
                    // null without being reported.
                    e.printStackTrace()
                    return null
                }
            } else {
                return null
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION, className, e
            )
            )
        }
        return null
    }

    override fun saveEditionToFile(publishedEdition: PublishedEdition, editionKey: String) {
        try {
            // Errors are reported rather than thrown, so callers cannot tell whether the save
            // happened.
            FileManipUtils.saveObject(readerManager.getApplicationContext(), publishedEdition, editionKey)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
        }
    }

    override fun loadPublishedEditionContents(edition: PublishedEdition, function: (Any?) -> Unit) {
        try {
            // The content and parser managers come from the global SdkManagerInstance, not from
            // this class's readerManager. Either can be null if that instance is not set.
            PublishedEditionLoader().loadEdition(readerManager.getApplicationContext(),
                edition,
                PublishedEditionLoadCallback(edition, function,this),
                SdkManagerInstance.sdkManager?.readerManager?.getContentManager(),
                SdkManagerInstance.sdkManager?.readerManager?.getParserManager())
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
        }
    }

    override fun loadDownloadedEdition(edition: PublishedEdition, listener: ITemplateEditionListener?) {
        // Wraps the template listener so the loaded contents reach it through
        // DownloadedEditionLoadCallback.
        loadPublishedEditionContents(edition, DownloadedEditionLoadCallback(edition, this,listener))
    }

    /** Utility methods */

    override fun findEditionByGuid(targetGuid: String, model: PublishedEditionsModel?): PublishedEdition? {
        // The model is scanned section by section. The first section holding the guid is taken,
        // and the first matching edition in it is returned. A null model gives null.
        return model?.firstOrNull { section ->
            section.editions?.any { it?.editionGuid == targetGuid } == true
        }?.editions?.firstOrNull { it?.editionGuid == targetGuid }
    }

    /** Getters */

    override fun getEditionContentModel(editionGuid: String): PublishedEditionContentModel? {
        return editionContentModels[editionGuid]
    }


    override fun getTemplateEdition(publishedGuid: String?): TemplateEdition? {
        val edition = pageCollections?.get(publishedGuid)
        // An entry that exists but is not a TemplateEdition also gives null.
        return if (edition is TemplateEdition) edition else null
    }

    override fun getEditionListeners(publishedGuid: String?): ArrayList<IPublishedEditionListener>? {
        return try {
            if (publishedEditionListeners.containsKey(publishedGuid))
                // Returns the list stored in the map, not a copy, so changes made by the caller
                // affect later notifications.
                publishedEditionListeners[publishedGuid]
            else
                null
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
            null
        }
    }

    override fun switchDownload(newEdition: PublishedEdition?) {
        try {
            if (downloadManager.isDownloading()) {
                val currentEdiion = downloadManager.currentEdition
                // The guid comparison ignores case: a current "ABC" and a new "abc" count as the
                // same edition, and nothing changes.
                if (currentEdiion?.publishedGuid != null && !currentEdiion.publishedGuid.equals(newEdition?.publishedGuid,true)) {
                    downloadManager.cancelDownload(currentEdiion, false,false)
                    // Removes any queued copy of the current edition before pushing it, so the
                    // queue holds it only once.
                    downloadManager.downloadQueue.firstOrNull{it.publishedGuid == currentEdiion.publishedGuid}?.let {
                        downloadManager.downloadQueue.remove(it)
                    }
                    // The interrupted edition goes back on the queue. If newEdition or its guid is
                    // null, nothing new is started, but the current download stays cancelled.
                    downloadManager.downloadQueue.push(currentEdiion)
                    newEdition?.publishedGuid?.let { guid ->
                        downloadManager.startDownload(guid, null)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
        }
    }

    override fun clearEditionCache(edition: PublishedEdition?, filterType: String?) {
        try {
            if (edition != null) {
                pageCollections?.let {
                    // Removing the cached page collection and the internal listener means the next
                    // downloadPublishedEdition for this guid creates a new internal listener.
                    it.remove(edition.publishedGuid)
                }
                editionListenersByGuid.remove(edition.publishedGuid)
                downloadManager.cancelDownload(edition, false,true)
            }

            val appContext = readerManager.getApplicationContext()
            var cachedFile: File? = null
            try {
                // A failed background-thread check is only printed, so this method still carries
                // on when called on the main thread.
                ThreadUtils.checkBackgroundThread()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // The file to delete is named by the filter type, matching the list-model cache
                // key, and lives in the app's files directory.
                cachedFile = appContext.getFileStreamPath(filterType)
                try {
                    ThreadUtils.checkBackgroundThread()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (cachedFile.exists()) {
                        cachedFile.delete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
        }
    }

    override fun removeListeners(edition: PublishedEdition?, publishedEditionListener: IPublishedEditionListener?, templateEditionListener: ITemplateEditionListener?) {
        try {
            if (publishedEditionListener != null) {
                // Removal from this guid's list is also covered by the loop below, which removes
                // the listener from every guid's list.
                if (publishedEditionListeners.containsKey(edition?.publishedGuid)) {
                    val listOfListeners = publishedEditionListeners.get(edition?.publishedGuid)
                    listOfListeners?.remove(publishedEditionListener)
                }
                for (list in publishedEditionListeners.values) {
                    list.remove(publishedEditionListener)
                }
            }
            if (templateEditionListener != null) {
                if (templateEditionListeners.containsKey(edition?.publishedGuid)) {
                    val listOfListeners = templateEditionListeners.get(edition?.publishedGuid)
                    listOfListeners?.remove(templateEditionListener)
                }
                for (list in templateEditionListeners.values) {
                    list.remove(templateEditionListener)
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
        }
    }

    fun removeEdition(downloadedEdition: PageCollection, listener: Listeners.CompleteFailedListener) {
        try {
            // If getEditionManager returns null, nothing is removed and the listener is never
            // called.
            readerManager.getEditionManager()?.remove(downloadedEdition, DeleteEditionCallback(listener, downloadedEdition,this))
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, className, e))
            listener.failed()
        }
    }

    /** Hears the app's edition list (SdkManager.downloadListEditions); failures are reported. */
    open class EditionsDownloadListener : com.sollario.timessdk.util.ListEditionsListener {
        /**
         * Does nothing here; subclasses override it to use the model.
         */
        override fun onEditionsDownloaded(model: PublishedEditionsModel?) {}

        override fun failed(exception: ContentException?) {
            ReaderManager.reportError(exception)
        }
    }

    companion object {

        /**
         * Reads a file written with the old class name by rewriting class names in its raw bytes.
         * It writes the result to a temporary file and deserializes that file as PubgihhheEdition.
         * Any failure gives null.
         */
        fun deserializeEdition(fis: FileInputStream): PubgihhheEdition? {
            return try {
                // Read the entire file into a byte array
                val bytes = fis.readBytes()   // Kotlin extension on InputStream

                // Point the stored edition class at the legacy class, keeping the content model class names
                var modifiedBytes = bytes
                // The order matters. The two content-model names also contain "PublishedEdition",
                // so they are first swapped to equal-length placeholders. After the main rename
                // they are restored; for example, "PublishedEditionContentModel" →
                // "HaslishedEditionContentModel" → back to "PublishedEditionContentModel".
                modifiedBytes = replaceInBytes(modifiedBytes, "PublishedEditionContentModel", "HaslishedEditionContentModel")
                modifiedBytes = replaceInBytes(modifiedBytes, "PublishedEditionContentsModelItem", "HaslishedEditionContentsModelItem")
                // Runs on the raw bytes decoded as text, so every occurrence is replaced,
                // including any inside stored field values. Both names are 16 characters, so the
                // rewrite keeps the string length the stream records.
                modifiedBytes = replaceInBytes(modifiedBytes, "PublishedEdition", "PubgihhheEdition")
                // These two lines restore the placeholder names, so the content-model classes keep
                // their current names while only the edition class is renamed.
                modifiedBytes = replaceInBytes(modifiedBytes, "HaslishedEditionContentModel", "PublishedEditionContentModel")
                modifiedBytes = replaceInBytes(modifiedBytes, "HaslishedEditionContentsModelItem", "PublishedEditionContentsModelItem")

                // Write the modified bytes to a temporary file
                val tempFile = File.createTempFile("modified_edition_", ".ser")
                // File.createTempFile places the file in the JVM temp directory. The finally block
                // removes it whether or not deserialization succeeds.
                try {
                    FileOutputStream(tempFile).use {
                        it.write(modifiedBytes)
                    }

                    // Now deserialize
                    FileInputStream(tempFile.absolutePath).use { newFis ->
                        try {
                            DecompressibleInputStream(newFis).use { decompressible ->
                                val clsUnknown = decompressible.readObject()
                                // Any other class read from the stream gives null.
                                if (clsUnknown is PubgihhheEdition) clsUnknown else null
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                } finally {
                    // Delete the temporary file
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                }
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Replaces every non-overlapping match of the original text. A replacement of a different
         * length would change the byte count of the array.
         */
        fun replaceInBytes(bytes: ByteArray, original: String, replacement: String): ByteArray {
            // Decoded one byte per character (ISO-8859-1), so the stream's binary parts come back
            // unchanged and only the replaced text differs.
            val content = String(bytes, Charsets.ISO_8859_1)
            val modifiedContent = content.replace(original, replacement)
            return modifiedContent.toByteArray(Charsets.ISO_8859_1)
        }
    }

}
