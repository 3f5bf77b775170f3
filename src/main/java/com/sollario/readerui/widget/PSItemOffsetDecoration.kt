/*
 * RecyclerView decoration that sets each item's offsets from its adapter position and the grid's
 * span count. The caller sets both spacing values.
 */
package com.sollario.readerui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a grid of editions: intersetZero between rows (none above the first) and insetHorizontal
 * shared out between the columns.
 */
class PSItemOffsetDecoration : RecyclerView.ItemDecoration() {
    var intersetZero = 0
    var insetHorizontal = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // Any other layout manager counts as one column.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // With 3 columns and insetHorizontal 30, the columns get left/right offsets of 0/20, 10/10
        // and 20/0. Every gap between neighbours is then 30 and the outer edges get none.
        outRect.left = column * insetHorizontal / spanCount
        outRect.right = insetHorizontal - (column + 1) * insetHorizontal / spanCount
        // The row is judged by position alone: positions below spanCount form the first row and
        // get no top gap.
        outRect.top = if (position >= spanCount) intersetZero else 0
    }
}
