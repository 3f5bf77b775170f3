package com.sollario.readerui.fragment

import android.view.View

/**
 * Changes the search screen's views on the main thread; the action says which: 0 hides the
 * no-results message, 1 shows the results, 2 redraws the results and hides the spinner, 3 shows
 * the no-results message, 4 redraws the (emptied) results, 5 hides the spinner, 6 shows it.
 */
class SearchViewUpdater(private val fragment: SearchFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.noResultsContainer?.visibility = View.GONE
            1 -> fragment.resultsList?.visibility = View.VISIBLE
            2 -> {
                fragment.searchAdapter?.notifyDataSetChanged()
                fragment.loadingSpinner?.visibility = View.GONE
            }
            3 -> fragment.noResultsContainer?.visibility = View.VISIBLE
            4 -> fragment.searchAdapter?.notifyDataSetChanged()
            5 -> fragment.loadingSpinner?.visibility = View.GONE
            6 -> fragment.loadingSpinner?.visibility = View.VISIBLE
            else -> throw IllegalStateException("Unknown search view update $action")
        }
    }
}
