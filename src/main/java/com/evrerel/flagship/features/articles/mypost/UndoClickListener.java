/*
 * Cancels a pending removal: clears the flags, stops the timer and brings every swiped row back.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.view.View;

import com.evrerel.flagship.features.articles.Utils;

/** Undo: the swiped rows come back and nothing is removed. */
class UndoClickListener implements View.OnClickListener {
    private final UserArticleStatusRecyclerFragment fragment;

    UndoClickListener(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The flags are cleared before the timer is stopped. RemovalTimerStoppedAction then sees
        // nothing pending and never removes rows, even when the fragment is not resumed.
        fragment.removalPending = false;
        fragment.showUndo = false;
        Utils.unsubscribe(fragment.removalSubscription);
        fragment.adapter.dismissedItems.clear();
        fragment.adapter.notifyDataSetChanged();
        UserArticleStatusRecyclerFragment.updateEmptyState(fragment);
    }
}
