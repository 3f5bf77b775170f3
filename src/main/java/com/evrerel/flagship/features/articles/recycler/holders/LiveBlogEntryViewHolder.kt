/*
 * Shows a live blog's entries in a nested list split into pages, with the same pagination controls
 * above and below it. bind creates a LiveBlogContentRecyclerAdapter for the model's items. After
 * that, each button changes the adapter's currentPage, calls pageChanged and then calls
 * updatePagination. The adapter holds the page state in currentPage, pageCount and backingItems;
 * this holder only reads that state back to set the labels and enable the buttons.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.features.articles.liveblog.recycler.LiveBlogContentRecyclerAdapter
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper

class LiveBlogEntryViewHolder(view: View) : ArticleContentViewHolder(view) {

    val itemRoot: View = view
    val liveBlogRecycler = view.findViewById<RecyclerView>(R.id.liveBlogRV)
    private val prevButton = view.findViewById<Button>(R.id.paginationPrevBTN)
    private val nextButton = view.findViewById<Button>(R.id.paginationNextBTN)
    private val firstButton = view.findViewById<Button>(R.id.paginationFirstBTN)
    private val lastButton = view.findViewById<Button>(R.id.paginationLastBTN)
    private val pagesText = view.findViewById<TextView>(R.id.paginationPagesTV)
    private val prevBottomButton = view.findViewById<Button>(R.id.paginationPrevBottomBTN)
    private val nextBottomButton = view.findViewById<Button>(R.id.paginationNextBottomBTN)
    private val firstBottomButton = view.findViewById<Button>(R.id.paginationFirstBottomBTN)
    private val lastBottomButton = view.findViewById<Button>(R.id.paginationLastBottomBTN)
    private val pagesBottomText = view.findViewById<TextView>(R.id.paginationPagesBottomTV)
    private val emptyText = view.findViewById<TextView>(R.id.emptyLiveBlogTV)
    /**
     * Set in bind; calling updatePagination before any bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveBlogContentAdapter: LiveBlogContentRecyclerAdapter

    companion object {
        const val DEFAULT_PAGE = 0
    }

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper) {
        this.boundItem = item

        // Any bound item other than a LiveBlogModel throws ClassCastException here.
        val items = (this.boundItem as LiveBlogModel).items
        val context = itemRoot.context
        // A new layout manager and adapter are built on every bind, replacing those left by the
        // previous item.
        val layoutManager = LinearLayoutManager(context)
        liveBlogRecycler.layoutManager = layoutManager

        val currentList = ArrayList(items)
        liveBlogContentAdapter = LiveBlogContentRecyclerAdapter(
            currentList,
            helper,
            liveBlogRecycler,
            {
                // Handed to the adapter so it can move focus to the first entry.
                this.focusFirstItem()
            })

        liveBlogRecycler.adapter = liveBlogContentAdapter

        liveBlogContentAdapter.setItems(items)
        updatePagination()
        // The top and bottom buttons share identical handlers: next and previous move one page,
        // while first and last jump to 1 or to pageCount. Page bounds are kept only by the
        // isEnabled states that updatePagination sets, so it must run after each change.
        nextButton.setOnClickListener {
            liveBlogContentAdapter.currentPage += 1
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
        prevButton.setOnClickListener {
            liveBlogContentAdapter.currentPage -= 1
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
        firstButton.setOnClickListener {
            liveBlogContentAdapter.currentPage = 1
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
        lastButton.setOnClickListener {
            liveBlogContentAdapter.currentPage = liveBlogContentAdapter.pageCount
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
        nextBottomButton.setOnClickListener {
            liveBlogContentAdapter.currentPage += 1
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
        prevBottomButton.setOnClickListener {
            liveBlogContentAdapter.currentPage -= 1
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
        firstBottomButton.setOnClickListener {
            liveBlogContentAdapter.currentPage = 1
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
        lastBottomButton.setOnClickListener {
            liveBlogContentAdapter.currentPage = liveBlogContentAdapter.pageCount
            liveBlogContentAdapter.pageChanged()
            updatePagination()
        }
    }

    private fun focusFirstItem(){
        try {
            // A null adapter yields null here, which the check below treats as having no items.
            val hasItems = liveBlogRecycler.adapter?.itemCount?.let { it > 0 }
            if (hasItems == true) {
                // Posted so the lookup runs later on the UI thread, after pending layout; if
                // position 0 has no view yet, findViewByPosition gives null and focus is skipped.
                pagesText.post {
                    liveBlogRecycler.layoutManager?.findViewByPosition(0)?.requestFocus()
                }
            }
        } catch (e: Exception){
            // Failures are logged and not rethrown.
            Log.e("LiveBlogEntryViewHolder focusFirstRecyclerItemException", e.stackTraceToString())
        }
    }

    private fun updatePagination() {
        // An empty list always shows "1 of 1", whatever page values the adapter holds, which
        // disables every button.
        val (currentPage, number) = liveBlogContentAdapter.run {
            if (backingItems.isEmpty()) Pair(
                1,
                1
            ) else Pair(currentPage, pageCount)
        }
        val numItems = liveBlogContentAdapter.backingItems.size

        // For example, page 1 of 3 disables previous and first and enables next and last. Page 3
        // of 3 does the reverse, and page 2 of 3 enables all four.
        val hasPreviousPage = currentPage > 1
        val hasNextPage = currentPage < number
        val pagesString = "$currentPage of $number"
        if (numItems == 0) {
            emptyText.visibility = View.VISIBLE
        }
        else{
            emptyText.visibility = View.GONE
        }
        pagesText.text = pagesString
        prevButton.isEnabled = hasPreviousPage
        nextButton.isEnabled = hasNextPage
        firstButton.isEnabled = hasPreviousPage
        lastButton.isEnabled = hasNextPage
        pagesBottomText.text = pagesString
        prevBottomButton.isEnabled = hasPreviousPage
        nextBottomButton.isEnabled = hasNextPage
        firstBottomButton.isEnabled = hasPreviousPage
        lastBottomButton.isEnabled = hasNextPage
    }
}
