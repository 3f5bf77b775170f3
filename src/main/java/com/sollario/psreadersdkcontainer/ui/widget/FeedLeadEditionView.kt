/*
 * Binds a published edition to the lead-edition widget: it loads the cover image and the date
 * title, and connects the download button to the SDK's published-editions manager. Downloads
 * started here report back through mListener, whose callbacks move the button between its
 * downloading, progress, complete and not-downloaded states and show toasts. onDownloadStarted
 * picks the button state by checking, in order, for a template edition and then for an entry in
 * the download map keyed by guid. Each overridden and public method except onDownloadCompleted
 * wraps its work in a try block that turns any Throwable into a ContentException and reports it
 * through NewsstandManager instead of throwing.
 */
package com.sollario.psreadersdkcontainer.ui.widget

import ai.galvenor.sdk.tts.DispatchingRunnable
import android.content.Context
import android.util.AttributeSet
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.attachListener
import com.sollario.timessdk.sdk.published.downloadsByGuid
import com.sollario.timessdk.util.IPublishedEditionListener
import com.spreedinc.providers.talrotia.ladailynews.R

open class FeedLeadEditionView constructor(
    context: Context?, attrs: AttributeSet?,
) : AbstractLeadEditionView<IBrowsable?>(context, attrs) {
    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Open so subclasses can supply their own listener. If it is null, onDownloadCompleted
     * attaches nothing and downloadEdition passes null on to downloadPublishedEdition.
     */
    open val mListener: IPublishedEditionListener? = object : IPublishedEditionListener {
        override fun onEditionDownloading(editionContentModel: PublishedEditionContentModel?) {
            PSUtils.displayToast(
                context,
                context?.getString(
                    R.string.downloadManager_downloadingEdition
                )
            )

            // Resets the bar to zero out of the content model's size, with 0 as the total when the
            // model is null.
            mLeadEditionDownloadButton?.updateProgress(
                0,
                editionContentModel?.size() ?: 0
            )
        }

        override fun onEditionDownloaded(clazz: Class<*>?) {
            mLeadEditionDownloadButton?.setDownloadComplete()

            PSUtils.displayToast(
                context,
                context?.getString(
                    R.string.downloadManager_downloadedEdition
                )
            )
        }

        override fun onContentLoaded(editionContentModel: PublishedEditionContentModel?) {}

        override fun onProgress(
            id: String?,
            current: Int,
            total: Int,
            curBytes: Int,
            allBytes: Int,
        ) {
            // Every progress tick re-enters the downloading state before updating, so the bar
            // shows even if no earlier callback set that state. Progress is measured in bytes
            // (curBytes of allBytes), not in the item counts current and total.
            mLeadEditionDownloadButton?.setIsDownloading()

            mLeadEditionDownloadButton?.updateProgress(curBytes, allBytes)
        }

        // Any failure puts the button back to not-downloaded, whatever progress it showed.
        override fun failed(e: ContentException?) {
            mLeadEditionDownloadButton?.setNotDownloaded()
        }
    }

    var publicationModel: PublicationModel? = null

    final override fun loadEditionDownloadButton(
        leadPublication: Any?,
        isNotImplemented: Boolean?,
    ) {
        // The base implementation runs first, and this method then layers its own state and click
        // handler on top. The handler is given the flag, this view and the publication.
        super.loadEditionDownloadButton(leadPublication, isNotImplemented)

        try {
            // Lookup result is currently unused
            SdkManagerInstance.sdkManager
                ?.publishedEditionsManager?.downloadManager?.downloadsByGuid?.containsKey((leadPublication as? PublishedEdition)?.guid)

            // Only an explicit true shows the button as done (nothing to download); null and false
            // leave it as the base class set it.
            if (isNotImplemented == true)
                mLeadEditionDownloadButton?.setDownloadComplete()

            mLeadEditionDownloadButton?.setClickHandler(
                LoadEditionDownloadButtonHandler(
                    isNotImplemented, this,
                    leadPublication
                )
            )
        } catch (t: Throwable) {
            // The report carries the runtime class name, so a subclass is reported under its own
            // name.
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply {
                    internalException = t
                }
            )
        }
    }

    final override fun bindPublication(publication: Any?) {
        // A publication that is not an IBrowsable becomes null here. The calls below still run,
        // with null guids and a lastModified of 0, instead of returning early.
        val leadPublication = publication as? IBrowsable
        try {
            // Nothing is loaded when the layout has no image view.
            if (mLeadEditionImage != null) {
                // The pixel height becomes the size string of the endpoint request, so 480 is sent
                // as "480".
                val landscapeDimension = resources.getDimensionPixelSize(
                    R.dimen.ps_newsstand_leadEdition_image_height
                )

                // The publication's own image URL is used when present. Only when it is null is
                // one built from the edition guid, the height and lastModified. Thumbnails go in
                // the publication's temp directory.
                loadEditionImage(
                    leadPublication?.image ?: ReaderManagerInstance.getInstance().endpointManager.getImageEndpoint(
                        leadPublication?.editionGuid,
                        null,
                        null,
                        landscapeDimension.toString(),
                        leadPublication?.lastModified ?: 0
                    )?.toString(),
                    ReaderManagerInstance.getInstance().pathManager.getTempDirFor(
                        leadPublication?.pubGuid,
                        "thumbnails"
                    ),
                    leadPublication
                )
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply {
                    internalException = t
                }
            )
        }
    }

    final override fun onPublicationSelected(publication: Any?) {
        val leadPublication = publication as? IBrowsable
        try {
            if (mLeadEditionTitle != null) {
                // The title falls back from displayName to name to date, and the formatter gets
                // null when all three are null.
                formatDateTitle(
                    leadPublication?.displayName ?: leadPublication?.name
                    ?: leadPublication?.date
                )

                // post queues the runnable on the title view's UI-thread message queue instead of
                // running it inline.
                mLeadEditionTitle?.post(DispatchingRunnable(this@FeedLeadEditionView, 23))
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply {
                    internalException = t
                }
            )
        }
    }

    /**
     * Attaches mListener to an already running download by guid, so its progress reaches this
     * button. Nothing happens for a non-PublishedEdition, a null guid or a null listener.
     */
    final override fun onDownloadCompleted() {
        (mLeadPublication as? PublishedEdition)?.guid?.let {
            mListener?.let { it1 ->
                SdkManagerInstance.sdkManager?.publishedEditionsManager?.downloadManager?.attachListener(
                    it,
                    it1
                )
            }
        }
    }

    final override fun onDownloadStarted() {
        try {
            mLeadPublication?.let {
                // A template edition counts as downloaded and wins. Only without one is the
                // active-download map consulted.
                if (SdkManagerInstance.sdkManager?.publishedEditionsManager?.getTemplateEdition((it as? PublishedEdition)?.guid) != null) {//already downloaded
                    mLeadEditionDownloadButton?.setDownloadComplete()
                } else {
                    if (SdkManagerInstance.sdkManager?.publishedEditionsManager?.downloadManager?.downloadsByGuid?.containsKey(
                            (mLeadPublication as? PublishedEdition)?.guid
                        ) == true
                    ) { // downloading
                        // A download in progress goes back through downloadEdition, which calls
                        // downloadPublishedEdition again with mListener so this view receives its
                        // callbacks.
                        downloadEdition(it)
                    } else { //not downloaded
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    }
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply {
                    internalException = t
                }
            )
        }
    }

    fun deleteEdition(leadPublication: IBrowsable?) {
        try {
            // The working state is shown before the delete is requested. The outcome goes to a
            // DeleteEditionCallback that holds this view.
            mLeadEditionDownloadButton?.setShowWorking()
            SdkManagerInstance.sdkManager?.publishedEditionsManager?.deleteDownloadedEdition(
                context,
                (leadPublication as? PublishedEdition)?.guid,
                DeleteEditionCallback(this)
            )
        } catch (t: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply {
                    internalException = t
                }
            )
        }
    }

    fun downloadEdition(leadPublication: IBrowsable?) {
        try {
            // A non-PublishedEdition still switches the button to working, but no download is
            // started.
            mLeadEditionDownloadButton?.setShowWorking()
            (leadPublication as? PublishedEdition)?.let {
                // mListener is passed here, so the callbacks defined above drive this button for
                // the new download.
                SdkManagerInstance.sdkManager?.publishedEditionsManager?.downloadPublishedEdition(
                    it, mListener, null, false
                )
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply {
                    internalException = t
                }
            )
        }
    }
}
