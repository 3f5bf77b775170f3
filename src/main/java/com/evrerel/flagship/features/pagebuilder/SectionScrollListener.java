/*
 * Relays RecyclerView scroll callbacks into the SectionLayoutView it was built for. It reads the
 * offset from SectionLayoutManager.scrollY, not from the RecyclerView.
 */
package com.evrerel.flagship.features.pagebuilder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a section list's scrolling: the scroll state goes to the view's scroll stream (a layout
 * waits while the list moves), and whether the list is scrolled away from its top goes to the
 * trending bar, which hides then. A new listener reports the list's scroll state once the view is
 * attached (after the view has subscribed to its streams), so the scroll stream has a value before
 * the list first moves.
 */
public class SectionScrollListener extends RecyclerView.OnScrollListener {
    public final SectionLayoutView view;
    public final SectionLayoutManager layoutManager;

    public SectionScrollListener(SectionLayoutView view, SectionLayoutManager layoutManager) {
        this.view = view;
        this.layoutManager = layoutManager;
        // Posted instead of sent during construction, so the first state goes out later on the
        // view's thread.
        view.post(() -> view.scrollSubject.onNext(view.recyclerView.getScrollState()));
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Any offset other than zero counts as scrolled. dx and dy are not used.
        view.trendingBarViewModel.setScrolled(layoutManager.scrollY > 0);
        // Sent on every scroll step as well as on each state change, so the stream can repeat a
        // value.
        view.scrollSubject.onNext(recyclerView.getScrollState());
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        view.scrollSubject.onNext(newState);
    }
}
