/*
 * Base fragment for a publication screen: it picks its layout from useGrid, looks up the scroll
 * container, lead edition view and archive recycler once the view exists, and copies newsstand
 * display settings from resources into NewsstandManager. The publication model is saved as Gson
 * JSON together with the hasSupplements flag and read back when view state is restored. Errors in
 * these steps are passed to NewsstandManager.reportException and are not rethrown, so a failed
 * step leaves the related field null or unchanged.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ScrollView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.model.ThumbnailMode
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

abstract class AbstractPublicationFragment<EDITION_TYPE, PUBLICATION_TYPE> : UIBaseFragment<EDITION_TYPE, PUBLICATION_TYPE>(), TSupplementsFragmentHelper {

    /**
     * These view references are filled in by setupViews and stay null when the inflated layout
     * lacks the matching id.
     */
    var scrollContainer: ScrollView? = null
    var leadEditionView: AbstractLeadEditionView<*>? = null
    var archiveRecycler: PSTitledContentRecycler? = null
    /**
     * Kept across recreation through the saved-state bundle; it is false when nothing was saved.
     */
    var hasSupplements = false

    override var publicationModel: PublicationModel? = null

    override fun onDestroy() {
        // Runs before super.onDestroy, while the lead edition view reference is still held.
        leadEditionView?.onDownloadCompleted()
        super.onDestroy()
    }

    override fun getLayout(): Int {
        // The grid mode uses the simplified layout and the list mode uses the base layout.
        return if (!useGrid) R.layout.ps_fragment_basepublication else R.layout.ps_fragment_simplifiedpublication
    }

    /**
     * Final, so every subclass gets the same order: super runs first, then each lookup sits in its
     * own try, so a failure finding the scroll container does not stop the lead edition lookup.
     */
    final override fun setupViews(view: View?) {
        super.setupViews(view)
        try {
            try {
                scrollContainer = view?.findViewById(R.id.ps_newsstand_scrollContainer)
            } catch (t: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
            }
            try {
                leadEditionView = view?.findViewById(R.id.ps_newsstand_leadEditionContainer)
            } catch (t: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
            }
            setupArchiveRecycler(view, useGrid)
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }

    /**
     * The values set here live on NewsstandManager, so the fragment that runs this last decides
     * them for every reader of those properties.
     */
    override fun setupArguments(bundle: Bundle?) {
        super.setupArguments(bundle)
        context?.resources?.let {
            NewsstandManager.useFormatDateInLeadEdition = it.getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters = it.getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
            // valueOf needs an exact, case-sensitive constant name, so any other resource text
            // falls back to DEFAULT.
            NewsstandManager.thumbnailMode = try {
                ThumbnailMode.valueOf(it.getString(R.string.ps_newsstand_topCropImages))
            } catch (e: Exception) {
                ThumbnailMode.DEFAULT
            }
        }
    }

    /**
     * When publicationModel is null, no JSON is written, and restore then leaves the model
     * untouched.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            publicationModel?.apply {
                outState.putString(PUBLICATION_MODEL, Gson().toJson(this))
            }
            outState.putBoolean(HAS_SUPPLEMENTS, hasSupplements)
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName).apply { setInternalException(t) })
        }
    }

    /**
     * The model is restored only when none is already in memory, so a live model is never replaced
     * by an older saved copy.
     */
    final override fun onViewStateRestored(bundle: Bundle?) {
        super.onViewStateRestored(bundle)
        try {
            bundle?.let {
                if (publicationModel == null) {
                    val jsonData = bundle.getString(PUBLICATION_MODEL)
                    // A missing or empty string is skipped, which avoids a Gson parse of nothing.
                    if (!jsonData.isNullOrEmpty()) {
                        publicationModel = Gson().fromJson(jsonData, PublicationModel::class.java)
                        // The restored model is also given to the manager so both hold the same
                        // instance.
                        manager?.publicationModel = publicationModel
                    }
                }
                // Read on every restore, with false when the key is absent.
                hasSupplements = bundle.getBoolean(HAS_SUPPLEMENTS, false)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName).apply { setInternalException(t) })
        }
    }

    fun showNetworkSnackbar(){
        try {
            // The message depends on connectivity: with no connection it shows the not-connected
            // text, and otherwise it shows the download-disabled text.
            val snackbar = Snackbar.make(mRootView, if (!NetworkUtils.isConnected(context)) getString(R.string.error_download_notConnected) else getString(R.string.error_download_disabled), Snackbar.LENGTH_LONG)
            // The action uses the platform OK label and only dismisses the snackbar.
            snackbar.setAction(snackbar.context.getText(android.R.string.ok)) { snackbar.dismiss() }
            snackbar.show()
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }

    /**
     * Open for subclasses; gridMode goes to the recycler's layout manager, while the spacing below
     * depends on useGrid.
     */
    open fun setupArchiveRecycler(view: View?, gridMode: Boolean) {
        try {
            archiveRecycler = view?.findViewById(R.id.ps_newsstand_archiveContainer)
            archiveRecycler?.setupLayoutManager(context, gridMode, null)
            if (useGrid) {
                archiveRecycler?.mRecyclerView?.apply {
                    try {
                        // Adding a decoration only when none exists keeps repeated setup on the
                        // same RecyclerView from stacking offsets and doubling the gaps.
                        if (itemDecorationCount == 0) {
                            // The same padding_large pixel size is passed as both offsets of the
                            // decoration.
                            context?.resources?.getDimensionPixelSize(R.dimen.padding_large)?.apply {
                                addItemDecoration(ItemOffsetDecoration(this, this))
                            }
                        }
                    } catch (t: Throwable) {
                        NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
                    }
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onViewStateRestored; changing one breaks
         * restoring state saved under the old name.
         */
        private const val PUBLICATION_MODEL = "publication_model"
        private const val HAS_SUPPLEMENTS = "has_supplements"
    }
}
