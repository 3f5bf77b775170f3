/*
 * Shows a group of feed editions in a grid and switches between the list and an empty state.
 * setPublishedEdition wraps the given editions in a new FeedPublicationGroup, stamps timestamp and
 * calls showPublicationGroup. showPublicationGroup reads the editions back through
 * collectEditions, which puts mainEdition first, appends the group's editions and drops repeated
 * editionIds. A non-empty result goes to the adapter, and the flipper moves to the list; an empty
 * one goes to showNoItems. Failures are wrapped in a ContentException and passed to
 * NewsstandManager.reportException instead of being thrown, except for the view updates, which are
 * only printed.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper

import androidx.recyclerview.widget.GridLayoutManager

import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.adapter.FeedEditionGroupArchiveAdapter
import com.sollario.psreadersdkcontainer.model.FeedEditionArchivePacket
import com.sollario.psreadersdkcontainer.model.FeedPublicationGroup
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.BasicDownloadableContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.ThumbnailMode
import com.sollario.readerui.fragment.AbstractSimplifiedPublicationFragment
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class FeedEditionGroupPublicationFragment : AbstractSimplifiedPublicationFragment<PublishedEdition>() {
    var noContentView: ViewGroup? = null
    var contentFlipper: ViewFlipper? = null
    var publicationGroup: FeedPublicationGroup? = null
    /** The editions last handed in, shown when collecting the group's editions fails. */
    var fallbackItems: MutableList<PublishedEdition>? = null
    /** The name of the group's publication. */
    var publicationName: String? = null
    var thumbnailMode: ThumbnailMode? = null

    override fun createAdapter(): BasicContentAdapter<PublishedEdition> {
        val listener = EditionClickListener(this, 0)
        val layoutConfig = ArchiveLayoutConfig(7)
        val adapter: BasicDownloadableContentAdapter<PublishedEdition, FeedEditionArchivePacket> = FeedEditionGroupArchiveAdapter(listener, layoutConfig)
        // The adapter's refresh requests are routed back to this fragment's refreshContent.
        adapter.refreshCallback = {
            refreshContent()
        }
        return adapter
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_feedgrouppublication
    }

    override fun refreshContent() {
    }

    override fun showPublicationGroup(group: PublicationGroup) {
        try {
            val items = collectEditions()
            // The spinner is started only when there is nothing to show and the network is down; a
            // failure in this first pass is logged and does not stop the display below.
            if (items.isNullOrEmpty() && NetworkUtils.isNetworkUnavailable(context)) {
                swipeRefresh?.isRefreshing = true
            }
        } catch (e: Throwable) {
            Log.e("FeedEditionGroupFrag", "loadPublicationGroups failed", e)
        }

        postDelayedInit()
        setupAdapterDateFormats()

        try {
            // The editions are collected a second time here, so the adapter receives this result
            // and not the one checked above.
            val items = collectEditions()

            if (!items.isNullOrEmpty()) {
                adapter?.thumbnailMode = thumbnailMode

                try {
                    // Child 1 of the flipper holds the list, and child 0 holds the empty state
                    // used by showNoItems; both changes are posted to run on the views' queue
                    // after the current work.
                    contentFlipper?.post(Runnable {
                        contentFlipper?.displayedChild = 1
                    })

                    noContentView?.post(Runnable {
                        noContentView?.visibility = View.GONE
                    })
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                // The items are set right away, but notifyDataSetChanged is posted through
                // recyclerView, so the grid redraws on a later pass.
                adapter?.setItems(items)
                recyclerView?.post(Runnable {
                    adapter?.notifyDataSetChanged()
                })
            } else {
                showNoItems()
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "FeedEditionGroupFrag")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    /** Shows the group's editions (the latest of each feed, the first as the lead); the content is then loaded. */
    fun setPublishedEdition(editions: ArrayList<PublishedEdition>?) {
        publicationGroup = FeedPublicationGroup().apply {
            // A null list becomes an empty group rather than a null one, so collectEditions still
            // yields an empty list and the empty state is shown.
            this.editions = ArrayList(editions.orEmpty())
            leadEdition = editions?.firstOrNull()
        }
        timestamp = System.currentTimeMillis()
        // The group argument comes from manager if there is one, or else is a new
        // PublicationGroup; the editions shown come from publicationGroup.
        showPublicationGroup(manager?.publicationGroup ?: PublicationGroup())
    }

    override fun setupRefreshLayout(view: View?) {
        super.setupRefreshLayout(view)
        // The refresh layout is kept but cannot be pulled; isRefreshing is still set in code.
        swipeRefresh?.let { it.isEnabled = false }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)

        try {
            noContentView = view?.findViewById<ViewGroup>(R.id.ps_newsstand_nocontent)
            contentFlipper = view?.findViewById<ViewFlipper>(R.id.ps_newsstand_contentFlipper)

            recyclerView?.let {
                // The same large padding is applied as both offsets of each grid item; it is
                // skipped if the resources cannot be reached.
                val padding = it.context?.resources?.getDimensionPixelSize(R.dimen.padding_large)
                if (padding != null) {
                    it.apply {
                        addItemDecoration(ItemOffsetDecoration(padding, padding, true))
                    }
                }
            }

            if (swipeRefresh != null) {
                swipeRefresh!!.isRefreshing = true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun collectEditions(): MutableList<PublishedEdition>? {
        try {
            val combined: MutableList<PublishedEdition> = ArrayList()
            publicationGroup?.let {
                it.mainEdition?.let { first -> combined.add(first) }
            }
            publicationGroup?.let {
                it.editions?.let { others -> combined.addAll(others) }
            }

            // Deduplicate editions by their identifier
            val seen = HashSet<Any?>()
            val unique: MutableList<PublishedEdition> = ArrayList()
            for (pe in combined) {
                if (seen.add(pe.editionId)) {
                    unique.add(pe)
                }
            }

            postDelayedInit()

            return unique
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
            // On any failure the caller gets fallbackItems, which may be null and is then treated
            // as empty.
            return fallbackItems
        }
    }

    private fun showNoItems() {
        try {
            // A populated adapter is left as it is, so a failed or empty refresh does not hide
            // editions already on screen.
            if ((adapter?.getItemCount() ?: 0) > 0) {
                Log.d(
                    "FeedEditionGroupFrag",
                    "showNoItems - ignoring because we have " + adapter?.getItemCount() + " items"
                )
                return  // Don't clear a list that's already populated
            }
            if (contentFlipper != null) {
                contentFlipper?.post(Runnable { contentFlipper?.displayedChild = 0 })
            }

            if (noContentView != null) {
                noContentView?.post(Runnable {
                    noContentView?.visibility = View.VISIBLE
                })
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun createSpanSizeLookup(orientation: Int): GridLayoutManager.SpanSizeLookup {
        // Every item takes a single span
        return object : GridLayoutManager.SpanSizeLookup() {
            /**
             * Each cell spans one column, so the number per row is just the layout manager's span
             * count.
             */
            override fun getSpanSize(position: Int): Int = 1
        }
    }

    companion object
}
