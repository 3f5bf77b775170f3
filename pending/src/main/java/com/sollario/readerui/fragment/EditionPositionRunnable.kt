package com.sollario.readerui.fragment

import android.view.View

/**
 * Updates the newsstand's magazines on the main thread; the action says how: 0 scrolls to the
 * position, 1 redraws the row that lost its selection, 2 shows the magazines only when there are
 * any (value is their count), 3 redraws the newly selected row.
 */
class EditionPositionRunnable(private val fragment: NewsstandFragment, private val value: Int, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.magazinesRecycler?.mRecyclerView?.scrollToPosition(value)
            1, 3 -> if (value >= 0) fragment.magazinesAdapter?.notifyItemChanged(value)
            2 -> fragment.magazinesBox?.visibility = if (value > 0) View.VISIBLE else View.GONE
            else -> throw IllegalStateException("Unknown magazines update $action")
        }
    }
}
