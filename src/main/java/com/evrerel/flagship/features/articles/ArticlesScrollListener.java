/*
 * Reports a page only once scrolling stops, so pages passed during a fling are never reported.
 */
package com.evrerel.flagship.features.articles;

import androidx.recyclerview.widget.RecyclerView;

/** Tells the article pager's fragment which page the reader settled on after a swipe. */
public class ArticlesScrollListener extends RecyclerView.OnScrollListener {
    private final ArticlesFragment fragment;

    public ArticlesScrollListener(ArticlesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Reads the page from the fragment's own recycler, not from the recyclerView argument.
            // NO_POSITION means no page is laid out, and then nothing is reported.
            int position = fragment.recyclerView.getCurrentPosition();
            if (position != RecyclerView.NO_POSITION) {
                fragment.updateCurrentArticleOpenedInfo(position);
                fragment.onPageChanged(position);
            }
        }
    }
}
