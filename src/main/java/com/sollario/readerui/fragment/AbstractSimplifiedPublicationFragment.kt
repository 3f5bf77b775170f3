/*
 * Base fragment that shows publication groups in one RecyclerView, laid out either as a grid or as
 * a horizontal list. setupViews builds and attaches the layout manager, and setupArguments copies
 * the same newsstand display flags into NewsstandManager. postDelayedInit waits 1.5 s and then
 * either marks the content loaded or starts a refresh, depending on timestamp.
 * setupAdapterDateFormats creates the adapter, gives it the input and output date formats, and
 * attaches it in a later post. Errors are reported through NewsstandManager and are not rethrown.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.ThumbnailMode
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

abstract class AbstractSimplifiedPublicationFragment<EDITION_TYPE> : UIBaseFragment<EDITION_TYPE, PublicationGroup>() {

    var recyclerView: RecyclerView? = null
    var layoutManager: LinearLayoutManager? = null

    /**
     * When this is still null at the delayed check in postDelayedInit, the content is refreshed;
     * otherwise the loading state is set to LOADED.
     */
    var timestamp: Long? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_simplifiedpublication
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)
        try {
            setupLayoutManager(view, useGrid)
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }

    /**
     * Final here, so subclasses cannot change how the shared NewsstandManager flags are read.
     */
    final override fun setupArguments(bundle: Bundle?) {
        super.setupArguments(bundle)
        context?.resources?.apply {
            NewsstandManager.useFormatDateInLeadEdition = getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters = getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
            // Resource text that is not exactly a ThumbnailMode constant name makes valueOf throw,
            // and the mode then falls back to DEFAULT.
            NewsstandManager.thumbnailMode = try {
                ThumbnailMode.valueOf(getString(R.string.ps_newsstand_topCropImages))
            } catch (e: Exception) {
                ThumbnailMode.DEFAULT
            }
        }
    }


    /**
     * The task is posted on swipeRefresh, so nothing runs when it is null; timestamp is read when
     * the task runs, 1500 ms later, not when it is posted.
     */
    open fun postDelayedInit() {
        try {
            swipeRefresh?.postDelayed({
                if (timestamp != null) {
                    setLoadingViewState(LoadingState.LOADED)
                } else {
                    setLoadingViewState(LoadingState.LOADING)
                    refreshContent()
                }
            }, 1500)
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }

    fun setupLayoutManager(view: View?, gridMode: Boolean) {
        try {
            val archiveContainer = view?.findViewById<PSTitledContentRecycler>(R.id.ps_newsstand_archiveContainer)
            recyclerView = archiveContainer?.mRecyclerView
            val isTablet = DeviceUtils.isTablet(context)
            // sw[0] is divided by density to get dp, so a 1200 px width at density 2.0 gives 600
            // dp and passes the 600 dp check.
            val sw = DeviceUtils.getScreenSize(context)
            // Screen width in dp
            val swDp = sw[0] / DeviceUtils.getDensity(context)
            // At least 600dp wide
            val isSw600Dp = swDp >= 600
            // Three columns only on wide screens not reported as tablets
            val spanCount = if (!isTablet && isSw600Dp) 3 else 2
            // Grid mode uses spanCount columns, and otherwise items scroll horizontally in one
            // non-reversed row.
            layoutManager = if (gridMode) GridLayoutManager(context, spanCount) else LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            (layoutManager as? GridLayoutManager)?.spanSizeLookup = createSpanSizeLookup(spanCount)
            // When the archive container or its recycler is missing, the manager is still stored
            // but never attached.
            recyclerView?.layoutManager = layoutManager
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }

    open fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // An item whose view type equals that loading layout id fills the whole row; with
                // spanCount 3 every other item takes one third. With a null adapter, the
                // comparison fails and the size is 1.
                return if (adapter?.getItemViewType(position) == R.layout.ps_item_archive_loading) spanCount else 1
            }
        }
    }

    /**
     * createAdapter may return null, so the formats are set only on a real adapter; the output
     * format comes from getOutputDateFormat and falls back to the resource string when that
     * returns null.
     */
    open fun setupAdapterDateFormats(){
        try {
            adapter = createAdapter().also {
                it?.setDateFormats(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_input),
                        ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputSecond),
                        getOutputDateFormat() ?: ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_output))
            }
            // The adapter field is set at once, but it is attached to the RecyclerView in a post,
            // after the current UI-thread work is done.
            recyclerView?.post {
                try {
                    recyclerView?.adapter = adapter
                } catch (t: Throwable) {
                    NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }

    open fun getItemLayout(): Int {
        return if (useGrid) R.layout.ps_item_grid_archive else R.layout.ps_item_archive
    }

    /**
     * Returning null keeps the output date format from resources; subclasses override this to
     * supply their own.
     */
    open fun getOutputDateFormat() : String? {
        return null
    }

    /**
     * The loading row layout follows the same grid-or-list choice as getItemLayout.
     */
    fun getLoadingItemLayout(): Int {
        return if (useGrid) R.layout.ps_item_grid_archive_loading else R.layout.ps_item_archive_loading
    }

    fun showDownloadErrorSnackbar(){
        try {
            // The message is not-connected when there is no network and download-disabled
            // otherwise; the OK action only dismisses the snackbar.
            val snackbar = Snackbar.make(mRootView, if (!NetworkUtils.isConnected(context)) getString(R.string.error_download_notConnected) else getString(R.string.error_download_disabled), Snackbar.LENGTH_LONG)
            snackbar.setAction(snackbar.context.getText(android.R.string.ok)) { snackbar.dismiss() }
            snackbar.show()
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(t) })
        }
    }
}
