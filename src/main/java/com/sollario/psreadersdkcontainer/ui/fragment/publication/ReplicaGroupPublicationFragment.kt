/*
 * Lists a publication group's replica editions in a single-column grid and opens a tapped edition
 * in its own screen. Items come from the manager's publicationGroup: the main edition, the
 * editions and the other editions, merged and de-duplicated. loadPublicationGroups turns the
 * spinner on only when the list is empty and the network is reachable. onPrepareItems and
 * onEmptyContent switch the view flipper between content (child 0) and the empty view (child 1).
 * Tapping an item launches FragmentHolderActivity naming ReplicaEditionPublication with the
 * edition's guid and name.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.os.Bundle
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import androidx.recyclerview.widget.GridLayoutManager
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.adapter.ReplicaGroupArchiveAdapter
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.fragment.LoadingState
import com.sollario.readerui.fragment.RecycledPublicationFragment
import com.sollario.readerui.fragment.setLoadingViewState
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class ReplicaGroupPublicationFragment: RecycledPublicationFragment() {

    companion object {
        private const val TAG = "ReplicaGroupPublicationFragment"
    }

    override fun createAdapter(): BasicContentAdapter<ReaderEdition> {
        Log.d(TAG, "createAdapter called")
        return ReplicaGroupArchiveAdapter(
            getItemLayout(),
            getLoadingItemLayout(),
            0,
            0,
            { openEdition(it.getTag(R.id.tag_metaItem) as ReaderEdition?) },
            {},
            null
        ).apply {
            // The adapter's refresh goes through refreshContent, which does nothing until a host
            // sets refreshAction.
            refreshCallback = { this@ReplicaGroupPublicationFragment.refreshContent() }
        }
    }

    override fun refreshContent() {
        refreshAction?.invoke()
    }
    override fun showPublicationGroup(group: PublicationGroup) {
        loadPublicationGroups(group)
    }

    override fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup {
        // Passes 1 to the base lookup, whatever span count it is given.
        return super.createSpanSizeLookup(1)
    }

    override fun publicationItems(): List<ReaderEdition>? {
        try {
            val list = mutableListOf<ReaderEdition>()
            // Order is main, then editions, then other editions, so the main edition comes first.
            manager?.publicationGroup?.mainEdition?.let {
                list.add(it)
            }
            manager?.publicationGroup?.editions?.let {
                list.addAll(it)
            }
            manager?.publicationGroup?.otherEditions?.let {
                list.addAll(it)
            }

            //De-dupe on publication guid
            val deduped = list.distinctBy { it.publicationId }

            Log.d(TAG, "getItems - returning ${deduped.size} items, calling downloadsComplete()")
            // This marks the view LOADED every time items are read, including the read made by
            // loadPublicationGroups.
            setLoadingViewState(LoadingState.LOADED)
            return deduped
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
        // After a reported exception, the base class's items are returned instead.
        return super.publicationItems()
    }

    override fun onEmptyContent() {
        try {
            Log.d(TAG, "showNoItems called - checking if we should show no items")
            Log.d(TAG, "adapter items count: ${adapter?.itemCount ?: 0}")

            // Only show no items if we actually have no items in the adapter
            if ((adapter?.itemCount ?: 0) > 0) {
                Log.d(TAG, "showNoItems - ignoring because we have ${adapter?.itemCount} items")
                return
            }

            Log.d(TAG, "showNoItems - setting ViewFlipper to child 1 (no content)")
            // Child 1 of the flipper is the empty view. Posting applies the switch after pending
            // layout work.
            contentFlipper?.post {
                contentFlipper?.displayedChild = 1
            }
            noContentView?.post {
                ReplicaGroupEmptyStateTask(this, 3).run()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun openEdition(edition: ReaderEdition?) {
        //Launch ContainerApp ReplicaGroup Publication
        try {
            //Parse into a Bundle
            val args: Bundle = Bundle().apply {
                putBoolean("add_back_btn", true)
                putBoolean("arg_doubletap", false)
                putBoolean("args_use_grid", true)
                // When edition is null, both keys are stored with null values.
                edition?.publicationId.let {
                    putString("pub_guid", it)
                }
                edition?.publicationName.let {
                    putString("pub_named", it)
                }
            }

            //Build Intent
            val intent = Intent(activity, FragmentHolderActivity::class.java).apply {
                putExtra(
                    "fragment_class",
                    ReplicaEditionPublication::class.qualifiedName ?: ""
                )
                putExtra("fragment_title", edition?.publicationName)
                putExtras(args)
            }

            //Launch Intent
            startActivity(intent)

        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    override fun loadPublicationGroups(publicationGroup: PublicationGroup?) {
        try {
            Log.d(TAG, "loadPublicationGroups called")
            // Only show loading if we don't already have content
            val currentItems = publicationItems()
            Log.d(TAG, "loadPublicationGroups - current items: ${currentItems?.size ?: 0}")

            if (currentItems?.isNotEmpty() == true) {
                Log.d(TAG, "loadPublicationGroups - has items, not showing loading")
                // We have content, don't show loading...
            } else if (NetworkUtils.hasInternetAccess(context)) {
                Log.d(TAG, "loadPublicationGroups - showing loading indicator")
                // No content and has internet access, show loading...
                swipeRefresh?.isRefreshing = true
            } else {
                Log.d(TAG, "loadPublicationGroups - no network, not showing loading")
                // No internet access, don't show loading
            }
        } catch (e: Throwable) {
            Log.e(TAG, "loadPublicationGroups failed", e)
        }

        // The base load always runs, even if the spinner check above threw.
        super.loadPublicationGroups(publicationGroup)
    }

    override fun onPrepareItems() {
        try {
            // Shows the content child again and hides the first child of the empty view before
            // items appear.
            contentFlipper?.post {
                contentFlipper?.displayedChild = 0
            }
            noContentView?.post {
                (noContentView as? ViewGroup)?.getChildAt(0)?.visibility = View.GONE
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Set by the hosting code. refreshContent calls it when the adapter or user asks for a
     * refresh.
     */
    var refreshAction: (() -> Unit)? = null
    /**
     * Found in setupViews; each stays null if its id is missing from the layout.
     */
    var noContentView: ViewGroup? = null
    var contentFlipper: ViewFlipper? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_grouppublication
    }

    override fun setupViews(mRootView: View?) {
        super.setupViews(mRootView)

        try {
            noContentView = mRootView?.findViewById<ViewGroup>(R.id.ps_newsstand_nocontent)
            contentFlipper = mRootView?.findViewById(R.id.ps_newsstand_contentFlipper)

            recyclerView?.let { rv ->
                rv.context?.resources?.getDimensionPixelSize(R.dimen.padding_large)?.let {
                ItemOffsetDecoration(
                    it,
                    it,
                    true
                )
            }?.let {
                rv.addItemDecoration(
                    it
                )
            }
            }

            // The spinner is on from view setup until something turns it off.
            swipeRefresh?.isRefreshing = true
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
