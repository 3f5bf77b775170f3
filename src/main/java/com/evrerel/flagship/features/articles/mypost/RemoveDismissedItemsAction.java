/*
 * Removes every swiped row from the store and from the adapter, then updates the empty state and
 * closes the undo bar.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

/** The removal timer ended: the swiped rows leave the list and the store. */
class RemoveDismissedItemsAction implements Action0 {
    private final UserArticleStatusRecyclerFragment fragment;

    RemoveDismissedItemsAction(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        UserArticleStatusAdapter adapter = fragment.adapter;
        // Both flags are cleared first, even when nothing is left to remove, so a later timer stop
        // does not remove again.
        fragment.removalPending = false;
        fragment.showUndo = false;
        if (adapter == null || adapter.dismissedItems.isEmpty()) {
            return;
        }
        List<UserArticleStatus> removed = new ArrayList<>(adapter.dismissedItems);
        UserArticleStatusStore.remove(removed);
        // A new list is built instead of editing items, which may be the unmodifiable empty list
        // from EmptyListOnErrorFunc. removeAll matches entries by equals.
        List<UserArticleStatus> kept = new ArrayList<>(adapter.items);
        kept.removeAll(removed);
        adapter.items = kept;
        adapter.dismissedItems.clear();
        adapter.notifyDataSetChanged();
        UserArticleStatusRecyclerFragment.updateEmptyState(fragment);
        if (fragment.undoSnackbar != null) {
            fragment.undoSnackbar.dismiss();
        }
    }
}
