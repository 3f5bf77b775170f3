/*
 * Works out each item's insets from its adapter position and the grid's span count. Every gap
 * between columns adds up to columnOffset, and each item gives up about the same width.
 */
package com.sollario.psreadersdk.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list or grid: itemOffset between rows, columnOffset shared out between
 * the columns. With includeEdge the same space is also kept at the outer edges (above the first
 * row, below every row, left of the first and right of the last column).
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int itemOffset;
    private final int columnOffset;
    private final boolean includeEdge;

    public ItemOffsetDecoration(int itemOffset, int columnOffset) {
        this(itemOffset, columnOffset, false);
    }

    public ItemOffsetDecoration(int itemOffset, int columnOffset, boolean includeEdge) {
        this.itemOffset = itemOffset;
        this.columnOffset = columnOffset;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, gets no offsets set here.
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // A list, a missing layout manager or any non-grid layout counts as one column, so column
        // is always 0 there. Every item is treated as one span wide.
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int column = position % spanCount;
        if (includeEdge) {
            // The shares telescope across the columns. With 3 columns and columnOffset 30, the
            // columns get left 30, 20, 10 and right 10, 20, 30. Each inner gap is then 10 + 20 =
            // 30, and both outer edges are 30.
            outRect.left = columnOffset - column * columnOffset / spanCount;
            outRect.right = (column + 1) * columnOffset / spanCount;
            if (position < spanCount) outRect.top = itemOffset;
            outRect.bottom = itemOffset;
        } else {
            // Without edges the outer sides get nothing. With 3 columns and 30, the lefts are 0,
            // 10, 20 and the rights are 20, 10, 0, so each gap is 20 + 10 = 30. Integer division
            // still sums exactly: 10 over 3 columns gives gaps of 7 + 3 and 4 + 6.
            outRect.left = column * columnOffset / spanCount;
            outRect.right = columnOffset - (column + 1) * columnOffset / spanCount;
            // Only rows after the first get top space, so there is none above the first row.
            if (position >= spanCount) outRect.top = itemOffset;
        }
    }
}
