/*
 * Reacts to the undo bar closing; only a swipe by the reader while rows are pending triggers
 * removal.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/** The undo bar was swiped away: the swiped rows are removed now rather than when the timer ends. */
class UndoBarDismissCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    private final UserArticleStatusRecyclerFragment fragment;

    UndoBarDismissCallback(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Other dismissals, such as the undo action or a dismiss from code, leave the rows to the
        // timer or the undo path.
        if (event == DISMISS_EVENT_SWIPE && fragment.removalPending) {
            new RemoveDismissedItemsAction(fragment).call();
        }
    }
}
