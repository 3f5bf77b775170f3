/*
 * Shows live blog entries in a RecyclerView five at a time, one page per view. setItems replaces
 * backingItems and recomputes pageCount. It then slices the current page into displayedItems
 * through loadCurrentPage, diffs the old page against the new one and refreshes the time-ago text
 * of bound holders. allItems keeps the list from the previous setItems call, so loadCurrentPage
 * can tell when exactly one page of entries disappeared. Callers that move currentPage must call
 * pageChanged to load and show the new slice.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.activities.SearchItemListener
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogDiffCallback
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class LiveBlogContentRecyclerAdapter(val backingItems: ArrayList<LiveBlogEntryModel>,
                                     private val helper: RecyclerAdapterHelper,
                                     liveBlogContentRecycler: RecyclerView,
                                     private val updateListener: SearchItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One-based page number; page n covers backingItems indices from (n - 1) * 5 up to, but not
     * including, n * 5.
     */
    var currentPage = 1
    private val pageSize = 5
    /**
     * Stays -1 until the first setItems, so the past-the-end fallback in loadCurrentPage cannot
     * run before then.
     */
    var pageCount = -1
    private val boundHolders = mutableListOf<LiveBlogContentViewHolder>()
    private val displayedItems = ArrayList<LiveBlogEntryModel>()
    /**
     * Copy of the list passed to the previous setItems, compared by size with backingItems to
     * count removed entries.
     */
    private var allItems = ArrayList<LiveBlogEntryModel>()


    private fun loadCurrentPage() {
        try {
            // Step back one page when exactly one page worth of items was removed
            val byProgressor = allItems.size - backingItems.size == pageSize
            if (byProgressor && currentPage > 1) {
                currentPage--
            }
            if (backingItems.isEmpty()) {
                displayedItems.clear()
                currentPage = 1
                return
            }
            // Example: currentPage 3 with 12 entries gives fromIndex 10 and toIndex 12, so the
            // page shows two entries.
            val fromIndex = (currentPage - 1) * pageSize
            val toIndex = minOf(fromIndex + pageSize, backingItems.size)

            // Clamping the start keeps subList valid past the end: page 4 of 12 entries gives
            // subList(12, 12), which is empty and triggers the fallback below.
            val newPageItems = backingItems.subList(minOf(fromIndex, toIndex), toIndex)

            // Current page is past the end: fall back to the last available page
            if (newPageItems.isEmpty() && pageCount >= 1) {
                currentPage = pageCount
                // When pageCount was computed from the current backingItems, the last page is
                // non-empty, so this second call fills displayedItems and returns.
                loadCurrentPage()
                return
            }
            displayedItems.clear()
            displayedItems.addAll(newPageItems)

        } catch (e: Exception) {
            Log.e("loadPageLiveBlogException", e.stackTraceToString())
        }
    }

    override fun getItemCount(): Int {
        return displayedItems.size
    }


    override fun getItemId(position: Int): Long {
        return displayedItems[position].id
    }

    fun setItems(newItems: List<LiveBlogEntryModel>) {
        try {
            backingItems.clear()
            backingItems.addAll(newItems)

            // Ceiling division: 12 entries give (12 + 4) / 5 = 3 pages, and an empty list gives 0.
            pageCount = (backingItems.size + pageSize - 1) / pageSize
            // Snapshot taken before loadCurrentPage overwrites displayedItems; it is the old side
            // of the diff.
            val oldPageItems = displayedItems.toList()
            loadCurrentPage()
            updateListener.onItemsUpdated()
            val diffCallback = LiveBlogDiffCallback(oldPageItems, displayedItems)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            // Dispatching only after displayedItems holds the new page keeps the reported changes
            // consistent with getItemCount.
            diffResult.dispatchUpdatesTo(this)
            // Entries the diff treats as unchanged are not rebound, so their time-ago labels are
            // refreshed here directly.
            for (holder in boundHolders) {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = displayedItems[position]
                    holder.timeAgoView.text = LiveBlogContentViewHolder.formatTimeAgo(item.timestamp)
                }
            }
            // Updated last, so the removal check inside loadCurrentPage above compares against the
            // previous list.
            allItems.clear()
            allItems = ArrayList(newItems)
        } catch (e: Exception) {

            Log.e("updateLiveBlogItemsException", e.stackTraceToString())
        }
    }

    /** Shows the page currentPage now points at. */
    fun pageChanged() {
        loadCurrentPage()
        // A full refresh, because the new slice may share nothing with the old page.
        notifyDataSetChanged()
        updateListener.onItemsUpdated()
    }

    private fun updatePageWithDiff(newItemsArray: List<LiveBlogEntryModel>) {
        try {
            val fromIndex = (currentPage - 1) * pageSize
            val toIndex = minOf(fromIndex + pageSize, backingItems.size)
            val oldItemsArray = backingItems.subList(fromIndex, toIndex)
            val diffResult = DiffUtil.calculateDiff(LiveBlogDiffCallback(newItemsArray, oldItemsArray))
            displayedItems.clear()
            displayedItems.addAll(oldItemsArray)
            diffResult.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.e("updatePageWithDiffUtilException", e.stackTraceToString())
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as LiveBlogContentViewHolder
        val item = displayedItems[position]
        holder.timeAgoView.text = LiveBlogContentViewHolder.formatTimeAgo(item.timestamp)
        holder.dateView.text = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(Date(item.timestamp))
        holder.authorView.text = item.author
        holder.itemsRecyclerView.apply {
            // Every bind builds a new layout manager and a new nested adapter for this entry's
            // post items.
            layoutManager = LinearLayoutManager(holder.itemView.context)
            adapter = LiveBlogPostItemsRecyclerAdapter(
                item.postItems,
                holder.itemView,
                holder.helper
            )
        }
        // Recorded so setItems can later refresh this holder's time-ago label.
        boundHolders.add(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.liveblog_content_item, parent, false)
        return LiveBlogContentViewHolder(view, helper)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {

        val view = holder as LiveBlogContentViewHolder
        super.onViewRecycled(view)
        // Dropped here so setItems only touches holders that still show an entry.
        boundHolders.remove(holder)
    }

}
