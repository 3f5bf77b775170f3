/*
 * Archive fragment for a publication group built on BasePublicationFragment. createAdapter builds
 * a ReplicaEditionArchiveAdapter with layouts that depend on useGrid and hasSupplements. It wires
 * the adapter's refresh callback to refreshContent and its date button to showDatePicker, and
 * seeds its supplements from the manager's publication group. setupAdapterDateFormats refreshes
 * those supplements, including after configuration changes. setupViews adds default item spacing
 * once, postDelayedInit fires onReadyCallback after the base initialisation, and onDestroy
 * releases the adapter before the base teardown.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import ai.galvenor.sdk.internal.DispatchingClickListener
import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.adapter.ReplicaEditionArchiveAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.BasicNewsstandAdapter
import com.sollario.readerui.fragment.BasePublicationFragment
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Newsstand UIBaseFragment for displaying the Archive with a Publication Group
 */
class ReplicaPublicationFragment : BasePublicationFragment() {

    /**
     * Invoked once the delayed initialisation has completed
     */
    var onReadyCallback : (() -> Unit)? = null

    /**
     * Creates the archive adapter, falling back to the default adapter if that fails.
     *
     * @return [BasicContentAdapter]
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    public override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        // If construction throws, the error is reported and execution falls through to the base
        // adapter.
        try{
            return ReplicaEditionArchiveAdapter(
                getItemLayout(),
                getLoadingItemLayout(),
                if(useGrid) { if(hasSupplements) R.layout.ps_item_grid_archivezero_supplements else  R.layout.ps_item_grid_archivezero } else getItemLayout(),
                if(useGrid) R.layout.ps_item_grid_archivezero_loading else getLoadingItemLayout(),
                DispatchingClickListener(this, 8),
                ArchiveLayoutConfig(0),
                ReplicaPublicationAdapterCallback { dateButtonText, _, _ -> showDatePicker(dateButtonText) }).apply {
                // The labelled this is needed because inside apply the receiver is the adapter,
                // not the fragment.
                refreshCallback = { this@ReplicaPublicationFragment.refreshContent() }
                // Stays null when there is no manager or publication group.
                supplements = manager?.publicationGroup?.supplements
            }
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(e) })
        }
        return super.createAdapter()
    }

    /**
     * Post Init
     */
    override fun postDelayedInit() {
        super.postDelayedInit()
        // Runs after the base initialisation so the callback sees views that are already set up; a
        // null callback is skipped.
        onReadyCallback?.invoke()
    }

    /**
     * Returns item layout
     * @return Int
     */
    override fun getItemLayout(): Int {
        // Also supplies the first layout argument in createAdapter, so the grid archive layout is
        // used there as well when useGrid is set.
        return if(useGrid) R.layout.ps_item_grid_archive else super.getItemLayout()
    }

    /**
     * Refresh the supplements shown by the adapter
     */
    override fun setupAdapterDateFormats() {
        super.setupAdapterDateFormats()
        (adapter as? ReplicaEditionArchiveAdapter)?.apply {
            // The safe cast makes this a no-op when createAdapter fell back to the base adapter.
            this.supplements = manager?.publicationGroup?.supplements
            this.supplementsExpanded = hasSupplements
        }
    }

    /**
     * Method used to add the default spacing in between publication items.
     */
    fun addItemSpacing(recyclerView: RecyclerView) {
        try {
            //Add Default Spacing If None Already
            if (recyclerView.itemDecorationCount == 0) {
                // The itemDecorationCount check keeps repeated setupViews calls from stacking
                // offsets on the same RecyclerView.
                recyclerView.context?.resources?.also { resources ->
                    val spacing = resources.getDimensionPixelSize(R.dimen.padding_large)
                    // The same padding_large pixel size is used for both offsets.
                    val itemDecoration = ItemOffsetDecoration(spacing, spacing)
                    recyclerView.addItemDecoration(itemDecoration)
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment").apply { setInternalException(e) })
        }
    }

    /**
     * Refresh the adapter state after a configuration change
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Re-applied after the base handling so the adapter picks up the current supplements
            // and their expanded state.
            setupAdapterDateFormats()
        } catch (e: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName).apply { setInternalException(e) })
        }
    }

    /**
     * Cleanup
     */
    override fun onDestroy() {
        // The download state is cleared only for a BasicNewsstandAdapter, then the adapter is
        // dropped and detached from the RecyclerView before super.onDestroy; listener is cleared
        // afterwards.
        try {
            (adapter as? BasicNewsstandAdapter)?.clearDownloadState()
            adapter = null
            recyclerView?.adapter = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        super.onDestroy()
        listener = null
    }

    /**
     * Initiate the view elements.
     *
     * @param rootView The primary view
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            recyclerView?.also { scrollView ->
                addItemSpacing(scrollView)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        const val DEFAULT_SPAN_INDEX = 0
    }
}
