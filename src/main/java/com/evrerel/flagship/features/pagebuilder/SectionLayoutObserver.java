/*
 * Receives cell lists from an RxJava stream and swaps each one into the section adapter, then
 * redraws and restores the saved anchor. An error or the end of the stream is only logged, and the
 * last list stays on screen.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.util.Log;

import java.util.ArrayList;

import rx.Observer;

/**
 * Shows each cell list of a layout in the section's list. A list that ends in the progress cell
 * is a partial layout; the one without it is the finished layout, which ends the loading state.
 */
public class SectionLayoutObserver implements Observer<ArrayList> {
    public final SectionLayoutView view;
    public final SectionLayoutManager layoutManager;

    public SectionLayoutObserver(SectionLayoutView view, SectionLayoutManager layoutManager) {
        this.view = view;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onNext(ArrayList cells) {
        SectionLayoutAdapter adapter = view.adapter;
        // An empty list counts as finished. Every element is cast to CellInfo.
        boolean partial = !cells.isEmpty()
                && "id:progress".equals(((SectionLayoutView.CellInfo) cells.get(cells.size() - 1)).cellId);
        // Copied, so later changes to the emitted list never reach the adapter.
        adapter.cells = new ArrayList(cells);
        adapter.loading = partial;
        if (!partial) {
            view.isLoading = false;
        }
        adapter.notifyDataSetChanged();
        // Runs after notifyDataSetChanged so that restoreAnchor, reading through the adapter,
        // already finds the new list.
        layoutManager.restoreAnchor();
    }

    @Override
    public void onError(Throwable e) {
        Log.e("SectionLayoutObserver", "section layout failed", e);
    }

    @Override
    public void onCompleted() {
        Log.d("SectionLayoutObserver", "section layout stream ended");
    }
}
