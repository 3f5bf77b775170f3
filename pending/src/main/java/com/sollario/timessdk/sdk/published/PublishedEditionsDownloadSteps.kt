package com.sollario.timessdk.sdk.published

import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.spreedinc.providers.talrotia.ladailynews.R

/*
 * The steps of PublishedEditionsDownloadManager under the names that PublishedEditionsManager and
 * the editions lists use: the download queue is its editionStack, the running downloader of
 * an edition is in downloaders (by edition guid), the feed listeners its listenersByGuid.
 */

/** The feed listeners, by the guid the feed was asked for. */
val PublishedEditionsDownloadManager.editionsListeners: LinkedHashMap<String?, PublishedEditionsListener>
    get() = listenersByGuid

/** The editions waiting to download; the top is the next one. */
val PublishedEditionsDownloadManager.downloadQueue: java.util.Stack<PublishedEdition>
    get() = editionStack

/** The editions downloading or waiting to, by their download id (PublishedEdition.getDownloadId). */
val PublishedEditionsDownloadManager.activeDownloads: Map<String, PublishedEdition>
    get() = (listOfNotNull(currentEdition) + editionStack).associateBy { it.guid }

val PublishedEditionsDownloadManager.downloadsByGuid: Map<String, PublishedEdition>
    get() = activeDownloads

/** Whether an edition is downloading now. */
val PublishedEditionsDownloadManager.isDownloading: Boolean
    @JvmName("downloadingNow") get() = currentEdition != null

fun PublishedEditionsDownloadManager.isDownloading(): Boolean = currentEdition != null

/** Fetches an editions list: sectionFilter is its URL (null for the default), editionGuid the application's guid. */
fun PublishedEditionsDownloadManager.downloadEditions(sectionFilter: String?, editionFilterType: String?, editionGuid: String?): Boolean =
    downloadPublishedEditions(sectionFilter, readerManager.getApplicationContext().getString(R.string.accountGuid), editionGuid)

/** A cached list was still fresh, so its pending feed listener is dropped. */
fun PublishedEditionsDownloadManager.onEditionsCached(editionGuid: String?) {
    removeListenersByGuid(editionGuid)
}

/**
 * Downloads the edition for the listener; when only Wi-Fi may be used and there is none
 * (wifiBlocked), the edition only joins the queue and false is returned.
 */
fun PublishedEditionsDownloadManager.downloadEdition(publishedEdition: PublishedEdition, listener: IPublishedEditionListener?,
                                                     isBackground: Boolean, wifiBlocked: Boolean): Boolean {
    if (wifiBlocked) {
        if (listener != null) addListener(publishedEdition.editionGuid, listener)
        if (editionStack.none { it.editionGuid == publishedEdition.editionGuid }) editionStack.add(0, publishedEdition)
        return false
    }
    return downloadPublishedEdition(publishedEdition, listener, false, false)
}

/** Stops the edition's download (it stays queued if it is); removeListeners also drops its listeners. */
fun PublishedEditionsDownloadManager.cancelDownload(edition: PublishedEdition, forceDelete: Boolean, removeListeners: Boolean) {
    val editionGuid = edition.editionGuid
    downloaders.remove(editionGuid)?.cancel()
    if (forceDelete || removeListeners) listenerLists.remove(editionGuid)?.clear()
    if (currentEdition?.editionGuid == editionGuid) currentEdition = null
}

/** Starts the queued edition with the guid now (or the next queued one when it is not queued). */
fun PublishedEditionsDownloadManager.startDownload(guid: String, listener: IPublishedEditionListener?) {
    val edition = editionStack.firstOrNull { it.guid == guid || it.editionGuid == guid }
    if (edition == null) {
        if (currentEdition == null) downloadNextEdition()
        return
    }
    editionStack.remove(edition)
    downloadPublishedEdition(edition, listener, false, false)
}

/** Cancels the edition's download and deletes what it fetched (cancel true), or downloads it. */
fun PublishedEditionsDownloadManager.toggleDownload(edition: PublishedEdition, cancel: Boolean, isLiveEdition: Boolean): Boolean =
    if (cancel) removeEdition(edition, true, isLiveEdition) else downloadPublishedEdition(edition, null, false, isLiveEdition)

/** Queues the edition's download (it starts at once when nothing else downloads). */
fun PublishedEditionsDownloadManager.enqueue(edition: PublishedEdition, overwriteExisting: Boolean, isLiveEdition: Boolean): Boolean =
    downloadPublishedEdition(edition, null, overwriteExisting, isLiveEdition)

fun PublishedEditionsDownloadManager.removeDownloadListener(editionGuid: String?, listener: IPublishedEditionListener): Boolean =
    removeListener(editionGuid, listener)
