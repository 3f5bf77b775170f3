/*
 * Horizontal layout manager for the article pager. It finds the current page by its distance from
 * the pager's middle, records it in viewInfo, snaps to it when scrolling stops, and turns pages by
 * smooth-scrolling to a neighbour. A pending position is applied at the next layout. The
 * RecyclerView is captured on attach, and every scroll this class starts needs it.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import ai.galvenor.sdk.TrinityException;
import ai.galvenor.sdk.TrinityPlayerListener;

/**
 * Lays the article pager's pages side by side, one page per screen: the page nearest the middle is
 * the current one, a drag that settles between pages snaps to it, and showNext/showPrevious turn
 * one page. While blockAutoScrolling is set (a finger is down and has not swiped) the pages do not
 * move sideways.
 */
public class ArticlesLayoutManager extends LinearLayoutManager implements ArticlesRecyclerView.SwipeableLayoutManager,
        TrinityPlayerListener {

    /** Where the current page is: its position and how far it is moved off the left edge. */
    public static class ViewInfo {
        public int position = RecyclerView.NO_POSITION;
        public int offset;
    }

    public SparseArray<View> viewCache;
    /**
     * Set to a page to show, it is used once at the next layout together with layoutOffset, and
     * then reset.
     */
    public int pendingScrollPosition = RecyclerView.NO_POSITION;
    public int layoutOffset;
    public ViewInfo viewInfo = new ViewInfo();
    public int scrollState;
    public Context context;
    public boolean blockAutoScrolling;
    public int currentPosition = RecyclerView.NO_POSITION;
    public RecyclerView recyclerView;

    public ArticlesLayoutManager() {
        super(null, HORIZONTAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Blocking hides horizontal scrolling from RecyclerView, so drags do not move the pages
        // until the flag is cleared.
        return !blockAutoScrolling && super.canScrollHorizontally();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (pendingScrollPosition != RecyclerView.NO_POSITION && state.getItemCount() > 0) {
            // Clamped to the last page: a pending 7 with 5 pages shows page 4; with no pages the
            // position stays pending.
            scrollToPositionWithOffset(Math.min(pendingScrollPosition, state.getItemCount() - 1), layoutOffset);
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }
        super.onLayoutChildren(recycler, state);
    }

    /** The page nearest the middle of the pager, or null when there are none. */
    public View getCurrentView() {
        // Example: width 1080 gives middle 540; a page from -300 to 780 has its center 300 away,
        // the next from 780 to 1860 has it 780 away, so the first page is current.
        int middle = getWidth() / 2;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int center = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
            int distance = Math.abs(center - middle);
            // The strict comparison keeps the earlier child on a tie.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        if (best != null) {
            // Every call also updates viewInfo, including the calls from scroll state changes and
            // page turns.
            viewInfo.position = getPosition(best);
            viewInfo.offset = getDecoratedLeft(best);
        }
        return best;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        scrollState = state;
        View current = getCurrentView();
        // A page still partly off the left edge when scrolling stops is smooth-scrolled to, which
        // brings it fully into view.
        if (state == RecyclerView.SCROLL_STATE_IDLE && current != null && recyclerView != null
                && getDecoratedLeft(current) != 0) {
            recyclerView.smoothScrollToPosition(getPosition(current));
        }
    }

    @Override
    public void showNext() {
        turnTo(1);
    }

    @Override
    public void showPrevious() {
        turnTo(-1);
    }

    private void turnTo(int step) {
        View current = getCurrentView();
        if (current == null || recyclerView == null) {
            return;
        }
        int target = getPosition(current) + step;
        // Targets out of range do nothing, so showNext on the last page and showPrevious on the
        // first are ignored.
        if (target >= 0 && target < getItemCount()) {
            recyclerView.smoothScrollToPosition(target);
        }
    }

    /** The audio player of the current page changed size: lay the pages out again. */
    @Override
    public void onEvent(Map<?, ?> event) {
        requestLayout();
    }

    @Override
    public void onError(TrinityException error) {
        requestLayout();
    }
}
