/*
 * Lays out a section's cells at the fixed rectangles held in the section adapter's CellInfo list
 * and scrolls them by one pixel offset, scrollY. Both onLayoutChildren and scrollVerticallyBy keep
 * scrollY between zero and the content height minus the view height. They then call fill, which
 * detaches every view and re-adds only the cells that overlap the visible window.
 * firstVisibleCellId gives an id that can be stored in pendingAnchorId. restoreAnchor, which
 * SectionLayoutObserver calls after each new list, scrolls to that cell once the list holds it.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places each cell of a section at the rectangle its CellInfo holds and scrolls vertically over
 * them; bottomStubHeight pixels of empty space follow the last cell. Only cells that meet the
 * visible area are attached.
 */
public class SectionLayoutManager extends RecyclerView.LayoutManager {
    public final RecyclerView recyclerView;
    public final int bottomStubHeight;
    /**
     * Pixels of content scrolled past the top. It is the only scroll state: fill shifts every cell
     * up by it, and SectionScrollListener reads it.
     */
    public int scrollY;
    /** Id of a cell to scroll to once it is in the adapter (kept across a new layout). */
    public String pendingAnchorId;

    public SectionLayoutManager(RecyclerView recyclerView, int bottomStubHeight) {
        this.recyclerView = recyclerView;
        this.bottomStubHeight = bottomStubHeight;
    }

    /**
     * Returns the adapter's own list, not a copy. With no adapter or a different adapter type it
     * returns an empty list, so the content height falls back to bottomStubHeight alone.
     */
    private List<SectionLayoutView.CellInfo> cells() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof SectionLayoutView.Adapter) {
            @SuppressWarnings("unchecked")
            List<SectionLayoutView.CellInfo> items = ((SectionLayoutView.Adapter) adapter).getItems();
            return items;
        }
        return new ArrayList<>();
    }

    /**
     * Uses the greatest rectBottom, not the last cell's, because cells can sit side by side. For
     * example, bottoms of 400, 900 and 700 with a stub of 120 give 1020.
     */
    private int contentHeight() {
        int bottom = 0;
        for (SectionLayoutView.CellInfo cell : cells()) {
            bottom = Math.max(bottom, cell.rectBottom);
        }
        return bottom + bottomStubHeight;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, all views go back to the recycler and the offset resets, so a later list
        // starts at the top.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollY = 0;
            return;
        }
        // Capped first at the last screenful and then floored at zero, so content shorter than the
        // view gives 0. For example, content 1020 in an 800-pixel view turns scrollY 500 into 220.
        scrollY = Math.max(0, Math.min(scrollY, contentHeight() - getHeight()));
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Every pass starts from scrap. A visible cell's view comes back through
        // getViewForPosition and is reused.
        detachAndScrapAttachedViews(recycler);
        List<SectionLayoutView.CellInfo> cells = cells();
        int top = scrollY;
        int bottom = scrollY + getHeight();
        // Bounded by both the adapter's count and the list size, so the index never passes either
        // one.
        int count = Math.min(getItemCount(), cells.size());
        for (int i = 0; i < count; i++) {
            SectionLayoutView.CellInfo cell = cells.get(i);
            // Skips cells wholly above or below the window, where a touching edge counts as
            // outside, and cells with no height. In a window from 220 to 1020, a cell spanning
            // 0–220 is skipped and one spanning 200–300 is placed.
            if (cell.rectBottom <= top || cell.rectTop >= bottom || cell.rectBottom <= cell.rectTop) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            // The view is measured exactly to its rectangle, so its own content never changes
            // where it sits.
            view.measure(View.MeasureSpec.makeMeasureSpec(cell.rectRight - cell.rectLeft, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cell.rectBottom - cell.rectTop, View.MeasureSpec.EXACTLY));
            // The rectangle is shifted up by scrollY into view coordinates. Horizontal edges are
            // used as they are.
            layoutDecorated(view, cell.rectLeft, cell.rectTop - scrollY, cell.rectRight, cell.rectBottom - scrollY);
        }
        // Iterates over a copy because recycleView removes entries from the scrap list. What
        // remains there are views of cells that are no longer visible.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps the new offset and returns only the distance actually moved. For example, scrollY
        // 200, max 220 and dy 50 give target 220 and return 20, which tells RecyclerView the edge
        // was reached.
        int max = Math.max(0, contentHeight() - getHeight());
        int target = Math.max(0, Math.min(max, scrollY + dy));
        int consumed = target - scrollY;
        scrollY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        List<SectionLayoutView.CellInfo> cells = cells();
        if (position >= 0 && position < cells.size()) {
            // Puts the cell's top at the view's top. The next onLayoutChildren clamps it when the
            // cell lies within the last screenful.
            scrollY = cells.get(position).rectTop;
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    /** Id of the first cell that shows at the top of the list, or null when the list is at the top. */
    public String firstVisibleCellId() {
        if (scrollY == 0) {
            return null;
        }
        for (SectionLayoutView.CellInfo cell : cells()) {
            // Goes in list order, not screen order, and skips cells with no height. The first cell
            // whose bottom lies below scrollY wins.
            if (cell.rectBottom > scrollY && cell.rectBottom > cell.rectTop) {
                return cell.cellId;
            }
        }
        return null;
    }

    /** Scrolls to the pending anchor cell once the adapter holds it. */
    public void restoreAnchor() {
        if (pendingAnchorId == null) {
            return;
        }
        List<SectionLayoutView.CellInfo> cells = cells();
        for (int i = 0; i < cells.size(); i++) {
            // Cleared before scrolling so the anchor applies only once. An id that is absent stays
            // pending for a later list.
            if (pendingAnchorId.equals(cells.get(i).cellId)) {
                pendingAnchorId = null;
                scrollToPosition(i);
                return;
            }
        }
    }
}
