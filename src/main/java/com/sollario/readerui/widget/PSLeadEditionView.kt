/*
 * Shows a lead edition's cover image, title and download button, and keeps the button in step with
 * the reader SDK's edition manager. loadEditionDownloadButton picks the button state: downloaded,
 * in progress (which also attaches the listener through fetchEdition), or not downloaded. It then
 * installs a click handler. One listener, created in init, carries progress, completion and
 * failure back to the button. fetchEdition either requests the edition with that listener or adds
 * it to a download already running, and onDownloadCompleted removes it again for the lead
 * publication's guid. Each method body and listener callback catches any Throwable and reports it
 * as a ContentException tagged with the class name instead of rethrowing.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

open class PSLeadEditionView(context: Context?, attrs: AttributeSet?) : AbstractLeadEditionView<ReaderEdition?>(context, attrs) {
    open var mNewsstandManager: NewsstandManager? = null

    final override fun loadEditionDownloadButton(`object`: Any?, earlyExpiry: Boolean?) {
        val publication = `object` as ReaderEdition?
        super.loadEditionDownloadButton(publication, earlyExpiry)
        try {
            // A null publication falls through to the else branch, so the manager's isInProgress
            // answer for null alone decides between the working and not-downloaded states.
            if (publication != null && publication.isDownloaded) {
                refreshDownloadButton()
            } else {
                // A download may already be running before this view is bound. In that case
                // fetchEdition attaches mListener to it, so progress still reaches this button.
                if (ReaderManagerInstance.getInstance().editionManager.isInProgress(publication)) {
                    mLeadEditionDownloadButton?.setShowWorking()
                    fetchEdition(publication)
                } else {
                    mLeadEditionDownloadButton?.setNotDownloaded()
                }
            }
            // The handler is installed on each path that does not throw, including a null
            // publication, and it captures the publication seen here.
            mLeadEditionDownloadButton?.setClickHandler(LoadEditionDownloadButtonHandler(publication, this@PSLeadEditionView))
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    final override fun bindPublication(o: Any?) {
        val publication = o as ReaderEdition?
        try {
            if (mLeadEditionImage != null) {
                // The pixel height from the dimension resource is passed to the endpoint as a
                // string, and last-modified falls back to 0 when the publication or its value is
                // null.
                val resizeHeight = resources.getDimensionPixelSize(R.dimen.ps_newsstand_leadEdition_image_height)
                val imageUri = ReaderManagerInstance.getInstance().endpointManager.getImageEndpoint(publication?.getEditionGuid(), null, null, resizeHeight.toString(), publication?.getLastModified() ?: 0L)
                // Thumbnails go into a temp directory keyed by the publication id.
                val imagePathDir = ReaderManagerInstance.getInstance().pathManager.getTempDirFor(publication?.getPublicationId(), "thumbnails")
                loadEditionImage(imageUri?.toString(), imagePathDir, publication)
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    final override fun onDownloadCompleted() {
        try {
            // The listener is removed with the same instance that fetchEdition registered, keyed
            // by the lead publication's guid, so later events from that edition stop reaching this
            // view.
            ReaderManagerInstance.getInstance().editionManager.removeDownloadListener(mLeadPublication?.getEditionGuid(), mListener)
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    final override fun onDownloadStarted() {
        try {
            // The button only switches to working when the manager reports the lead publication as
            // running when this start event arrives.
            if (ReaderManagerInstance.getInstance().editionManager.isInProgress(mLeadPublication)) {
                try {
                    mLeadEditionDownloadButton?.setShowWorking()
                    fetchEdition(mLeadPublication)
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
                    contentException.setInternalException(e)
                    NewsstandManager.Companion.reportException(contentException)
                }
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    /**
     * A single instance is shared by every registration and removal in this class. Property
     * initializers and init blocks run in declaration order, so this null initializer runs before
     * init assigns the listener; moving init above this line would leave it null.
     */
    open var mListener: IContentManager.IContentProgressListener<IContent>? = null

    init {
        mListener = object : IContentManager.IContentProgressListener<IContent> {
            override fun deliverContent(content: IContent) {
                try {
                    refreshDownloadButton()
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
                    contentException.setInternalException(e)
                    NewsstandManager.Companion.reportException(contentException)
                }
            }

            // entityGuid and downloadState are ignored. Each update re-asserts the downloading
            // state and forwards progress with -1 as the second argument.
            override fun progressUpdate(entityGuid: String, progress: Int, downloadState: PSEditionManager.PSDownloadState) {
                try {
                    mLeadEditionDownloadButton?.setIsDownloading()
                    mLeadEditionDownloadButton?.updateProgress(progress, -1)
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
                    contentException.setInternalException(e)
                    NewsstandManager.Companion.reportException(contentException)
                }
            }

            // Any reported failure resets the button to not-downloaded. The inner handler tags its
            // report as AbstractLeadEditionView, not PSLeadEditionView.
            override fun failed(exception: ContentException) {
                try {
                    try {
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    } catch (e: Throwable) {
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, "AbstractLeadEditionView")
                        contentException.setInternalException(e)
                        NewsstandManager.Companion.reportException(contentException)
                    }
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
                    contentException.setInternalException(e)
                    NewsstandManager.Companion.reportException(contentException)
                }
            }
        }
    }

    fun fetchEdition(edition: ReaderEdition?) {
        try {
            if (!ReaderManagerInstance.getInstance().editionManager.isInProgress(edition)) {
                // The index syntax calls the manager's get operator with the edition and
                // mListener. This branch runs only when nothing is running for the edition, so an
                // in-progress edition never reaches get from here.
                ReaderManagerInstance.getInstance().editionManager[edition, mListener]
            } else {
                ReaderManagerInstance.getInstance().editionManager.addDownloadListener(edition?.getEditionGuid(), mListener)
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    fun deleteEdition(edition: ReaderEdition?) {
        if (edition != null) {
            try {
                mLeadEditionDownloadButton?.setShowWorking()
                // The button shows working before removal starts, and DeleteEditionHandler, given
                // this view, receives the outcome. A null edition does nothing.
                ReaderManagerInstance.getInstance().editionManager.remove(edition.getEditionGuid(), DeleteEditionHandler(this))
            } catch (e: Throwable) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
                contentException.setInternalException(e)
                NewsstandManager.Companion.reportException(contentException)
            }
        }
    }

    fun downloadEdition(edition: ReaderEdition?) {
        if (edition != null) {
            try {
                // Access is checked for "Reader" with the edition's guid and publication id. When
                // it is denied, the button is left unchanged and the failure is reported as
                // INVALID_ACCESS with a handler holding the edition and this view.
                if (ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader", true, edition.getEditionGuid(), edition.getPublicationId())) {
                    mLeadEditionDownloadButton?.setShowWorking()
                    fetchEdition(edition)
                } else {
                    ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, DownloadEditionHandler(edition, this))
                }
            } catch (e: Throwable) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
                contentException.setInternalException(e)
                NewsstandManager.Companion.reportException(contentException)
            }
        }
    }

    override fun updateTitle(publication: ReaderEdition?) {
        try {
            if (mLeadEditionTitle != null) {
                // The date is preferred, and a null or empty date falls back to the name. For
                // example, a date of "" with the name "Sunday" formats "Sunday".
                formatDateTitle(if (!TextUtils.isEmpty(publication?.getDate())) publication?.getDate() else publication?.getName())
            }
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            contentException.setInternalException(e)
            NewsstandManager.Companion.reportException(contentException)
        }
    }

    companion object {
        val DEFAULT_VALUE = 0
    }
}
