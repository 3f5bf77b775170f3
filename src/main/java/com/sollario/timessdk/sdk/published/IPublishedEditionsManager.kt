/*
 * Declares the manager that ties together the editions lists, the downloads, reading editions back
 * and deleting them; the default members only rearrange arguments for the abstract ones, so the
 * real behaviour lives in the implementing class.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners
import java.util.ArrayList

/**
 * The published editions of the app: their lists (feeds) by application, their downloads, and the
 * downloaded editions kept on the device. The members with bodies are the shorter forms callers use.
 */
interface IPublishedEditionsManager {
    fun updateDownloadedEditions(applicationGuid: String, listener: PublishedEditionsListener)

    fun findModelForEdition(editionFilterType: String?, publishedGuid: String?): PublishedEditionsModel?

    fun deleteDownloadedEdition(context: Context, publishedGuid: String?, listener: Listeners.CompleteFailedListener)

    /**
     * The abstract feed download; the two-guid shorthand further down fills sectionFilter and
     * contentOptions with null.
     */
    fun downloadPublishedEditions(sectionFilter: String?, editionFilterType: String?, editionGuid: String?,
                                  contentOptions: ContentOptions?, listener: PublishedEditionsListener): Boolean

    /**
     * Takes separate listeners for the download steps and for the resulting template edition, plus
     * a flag for whether the download runs in the background.
     */
    fun downloadPublishedEdition(publishedEdition: PublishedEdition, publishedEditionListener: IPublishedEditionListener?,
                                 templateEditionListener: ITemplateEditionListener?, isBackground: Boolean): Boolean

    fun scheduleEditionWorkers(context: Context, publishedGuid: String?)

    /**
     * Works with the same edition key as saveEditionToFile; PublishedEditionInternalListener saves
     * an edition under its storageKey.
     */
    fun readDownloadedEdition(editionKey: String): PublishedEdition?

    fun saveEditionToFile(publishedEdition: PublishedEdition, editionKey: String)

    /**
     * The function receives a mixed result, as PublishedEditionLoadCallback and
     * DownloadedEditionLoadCallback show: a template edition, null, or an exception.
     */
    fun loadPublishedEditionContents(edition: PublishedEdition, function: (Any?) -> Unit)

    fun loadDownloadedEdition(edition: PublishedEdition, listener: ITemplateEditionListener?)

    fun findEditionByGuid(targetGuid: String, model: PublishedEditionsModel?): PublishedEdition?

    fun getEditionContentModel(editionGuid: String): PublishedEditionContentModel?

    fun getTemplateEdition(publishedGuid: String?): TemplateEdition?

    fun getEditionListeners(publishedGuid: String?): ArrayList<IPublishedEditionListener>?

    fun switchDownload(newEdition: PublishedEdition?)

    fun clearEditionCache(edition: PublishedEdition?, filterType: String?)

    /**
     * Both listener kinds are optional, so a caller can detach either one alone.
     */
    fun removeListeners(edition: PublishedEdition?, publishedEditionListener: IPublishedEditionListener?,
                        templateEditionListener: ITemplateEditionListener?)

    /** The editions list of an account's application, from the default list URL. */
    fun downloadPublishedEditions(accountGuid: String?, applicationGuid: String?, listener: PublishedEditionsListener): Boolean =
        downloadPublishedEditions(null, accountGuid, applicationGuid, null, listener)

    /** The editions list last loaded that holds the latest edition. */
    fun getPublishedEditions(): PublishedEditionsModel? = findModelForEdition(null, null)

    /**
     * Only delegates to findEditionByGuid. Of the shorthands above, the feed one passes
     * accountGuid in the editionFilterType slot and applicationGuid as editionGuid, and
     * getPublishedEditions passes null for both filters.
     */
    fun findPublishedEdition(editionGuid: String, model: PublishedEditionsModel?): PublishedEdition? =
        findEditionByGuid(editionGuid, model)

    /** Deletes the downloaded edition, then tells the callback (nothing happens without a context). */
    fun deleteDownloadedEdition(context: Context?, publishedGuid: String?, callback: EditionDeletionCallback) {
        // The null check also smart-casts context, so the call below resolves to the abstract
        // overload that takes a CompleteFailedListener.
        if (context == null) return
        deleteDownloadedEdition(context, publishedGuid, object : Listeners.CompleteFailedListener {
            override fun complete() {
                callback.onDeleteSuccess(publishedGuid)
            }

            // Failures are swallowed: the callback hears only of a successful delete.
            override fun failed() {}
        })
    }
}
