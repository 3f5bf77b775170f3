package com.sollario.timessdk.sdk.published

import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener

// What the reader screens ask of the published editions: the editions list known now, a fresh one,
// and the download of an edition (its progress listeners, its place in the queue).

/** The editions list that holds the edition (by guid), else the first one known; null before any list was had. */
fun PublishedEditionsManager.getEditionsModel(editionGuid: String? = null): PublishedEditionsModel? {
    return findModelForEdition(null, editionGuid) ?: editionsModels.values.firstOrNull()
}

/** The editions list known now. */
fun PublishedEditionsManager.getEditions(): PublishedEditionsModel? = getEditionsModel()

/** Fetches the application's editions list (or takes the one fetched lately) for the listener; the account is the app's own. */
fun PublishedEditionsManager.listEditions(accountGuid: String?, applicationGuid: String?, listener: PublishedEditionsListener): Boolean {
    return downloadPublishedEditions(null, null, applicationGuid, null, listener)
}

/** The listeners of editions' downloads (by edition guid). */
val PublishedEditionsManager.downloadListeners: PublishedEditionsDownloadManager
    get() = downloadManager

fun PublishedEditionsDownloadManager.addDownloadListener(editionGuid: String?, listener: IPublishedEditionListener): Boolean =
    addListener(editionGuid, listener)

/**
 * Makes the edition the one downloaded next (ahead of the queued ones); paid editions and editions
 * of paid subscriptions are downloaded the same way.
 */
fun PublishedEditionsDownloadManager.switchDownload(edition: PublishedEdition?, isPaidSub: Boolean, isPaid: Boolean) {
    SdkManagerInstance.sdkManager?.publishedEditionsManager?.switchDownload(edition)
}

/** The id the edition's downloaded content is stored under (its published guid). */
val PublishedEdition.uniqueId: String
    get() = guid
