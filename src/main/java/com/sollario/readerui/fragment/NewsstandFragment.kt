/*
 * Drives a newsstand screen on top of BasePublicationFragment. It finds the magazine container,
 * its recycler and an archive button. When a publication group loads, it rebuilds a
 * MagazinesAdapter from the manager's current group editions, sets the date formats, installs the
 * adapter and posts a positioning runnable. A click on a magazine marks it selected and requests
 * that edition from the content manager. downloadEditions fetches the whole publication when the
 * network is up; otherwise it shows an error and clears the selection. Every failure is reported
 * with the tag "NewsstandFragment".
 */
package com.sollario.readerui.fragment

import android.view.View

import com.sollario.psreadersdkcontainer.ui.fragment.publication.PublicationActions
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.MagazinesAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The core logic for showing a newsstand
 */
open class NewsstandFragment : BasePublicationFragment() {

    var magazinesBox: View? = null
    var magazinesRecycler: PSTitledContentRecycler? = null
    var magazinesAdapter: MagazinesAdapter? = null
    private var archiveButton: View? = null

    override fun getLayout(): Int = R.layout.ps_fragment_newsstand

    override fun setupViews(view: View?) {
        super.setupViews(view)

        try {

            //Find Magazines View
            try {
                // This inner try means a failure while finding the magazine views still lets the
                // archive button be set up below.
                magazinesBox = view?.findViewById(R.id.ps_newsstand_magazinesContainerBox)
                magazinesRecycler = view?.findViewById(R.id.ps_newsstand_magazinesContainer)
            } catch (ex: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", ex))
            }

            archiveButton = view?.findViewById(R.id.ps_newsstand_archiveButton)
            // The archive button uses code 0; loadMagazines gives the same listener class code 1
            // for magazine items.
            archiveButton?.setOnClickListener(NewsstandClickListener(this, 0))
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", ex))
        }
    }

    override fun showPublicationGroup(publicationGroup: PublicationGroup) {
        loadPublicationGroups(publicationGroup)
    }

    override fun loadPublicationGroups(publicationGroup: PublicationGroup?) {
        super.loadPublicationGroups(publicationGroup)
        try {
            // A null group skips the reload. loadMagazines reads manager.publicationGroup, not
            // this parameter.
            publicationGroup?.let { loadMagazines() }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", t))
        }
    }

    override fun scrollToEdition(edition: ReaderEdition?) {
        super.scrollToEdition(edition)
        try {
            if (edition != null) {
                if (magazinesAdapter != null && magazinesAdapter?.items != null) {
                    // Searches linearly for the first item whose editionGuid matches, ignoring
                    // case, then posts its index and returns. For example, with guids [a, B, c]
                    // and target "b", index 1 is posted.
                    val max = magazinesAdapter!!.items.size
                    for (i in 0 until max) {
                        val selectEdition: ReaderEdition? = magazinesAdapter!!.items[i] as ReaderEdition?
                        if (selectEdition?.editionGuid != null && selectEdition.editionGuid.equals(edition.editionGuid, true)) {
                            mHandler?.post(EditionPositionRunnable(this, i, 0))
                            return
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", t))
        }
    }

    private fun loadMagazines() {
        try {
            // A new adapter is built on every load, so any earlier selectedPosition is lost.
            magazinesAdapter = MagazinesAdapter(NewsstandClickListener(this, 1), PublicationActions(7), null)

            magazinesAdapter?.itemClickListener = LoadMagazinesListener(this)

            if (manager?.publicationGroup != null) {
                magazinesAdapter?.setItems(manager?.publicationGroup?.editions)
            } else {
                // With no current group, the adapter is given null items instead of keeping stale
                // ones.
                magazinesAdapter?.setItems(null)
            }

            // Set configured date formats
            val appResources = ReaderManagerInstance.getInstance().getApplicationContext().resources
            magazinesAdapter?.setDateFormats(appResources.getString(R.string.ps_dateFormat_magazines_input),
                    appResources.getString(R.string.ps_dateFormat_magazines_inputSecond),
                    appResources.getString(R.string.ps_dateFormat_magazines_output))
            magazinesRecycler?.setAdapter(magazinesAdapter)
            try {
                // If the adapter is null, the count defaults to 0 before it is posted.
                val newLength = magazinesAdapter?.itemCount ?: 0
                magazinesBox?.post(EditionPositionRunnable(this, newLength, 2))
            } catch (ex: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", ex))
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", ex))
        }
    }

    fun clearSelectedEdition() {
        try {
            var previousSelection = -1
            if (magazinesAdapter != null) {
                // The old selection is captured before being reset to -1. When no adapter exists,
                // -1 is posted as the previous position.
                previousSelection = magazinesAdapter!!.selectedPosition
                magazinesAdapter!!.selectedPosition = -1
            }
            mUIHandler?.post(EditionPositionRunnable(this, previousSelection, 1))
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", ex))
        }
    }

    fun handleMagazineClick(view: View?) {
        try {
            // The tag must hold an Int. A null view or a missing tag makes the cast throw, and the
            // catch below reports it.
            val position: Int = view?.getTag(R.id.tag_metaPosition) as Int

            if (position != -1) {
                // A position outside items throws here and is reported, not ignored.
                val magazine = magazinesAdapter?.items?.get(position) as ReaderEdition?

                if (magazine != null) {
                    // The selection is marked and posted before the edition request, so it updates
                    // whatever the request's outcome.
                    magazinesAdapter?.selectedPosition = position
                    mUIHandler?.post(EditionPositionRunnable(this, position, 3))

                    val options = ContentOptions()
                    options.lastModified = magazine.lastModified
                    ReaderManagerInstance.getInstance().getContentManager().getEdition(magazine.editionGuid, options, HandleMagazineClickListener(this, magazine))
                }
            }
        } catch (ex: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", ex))
        }
    }

    fun downloadEditions(edition: ReaderEdition, retry: ((Any?) -> Unit)?) {
        try {
            //Trigger background download
            if (NetworkUtils.isNetworkAvailable(context)) {
                val editionCallback = DownloadEditionsListener(retry, this)
                val downloadOptions = PSUtils.createDefaultPublicationContentOptions(edition.getPublicationId(), false)
                // The date is set to null after the default options are built, overriding any date
                // the defaults set.
                downloadOptions.date = null
                ReaderManagerInstance.getInstance().getContentManager().getPublication(downloadOptions, editionCallback)
            } else {
                showDownloadErrorSnackbar()
                clearSelectedEdition()
            }
        } catch (ex: Throwable) {
            // The cause is attached through setInternalException, not passed to the constructor as
            // in other handlers.
            val exception = ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            exception.setInternalException(ex)
            NewsstandManager.reportException(exception)
        }
    }

    companion object
}
