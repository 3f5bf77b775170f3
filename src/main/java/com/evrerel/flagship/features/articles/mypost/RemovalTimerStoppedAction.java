/*
 * Runs whenever the removal timer's subscription ends, whether the timer finished or was stopped
 * early.
 */
package com.evrerel.flagship.features.articles.mypost;

import rx.functions.Action0;

/**
 * The removal timer stopped. When the fragment is leaving the screen with rows still swiped away,
 * they are removed now; the undo bar goes once nothing is pending any more.
 */
class RemovalTimerStoppedAction implements Action0 {
    private final UserArticleStatusRecyclerFragment fragment;

    RemovalTimerStoppedAction(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        if (fragment.removalPending && !fragment.isResumed()) {
            new RemoveDismissedItemsAction(fragment).call();
        }
        // A completed timer, an undo, or the removal just above leaves removalPending false, so
        // this closes the bar.
        if (!fragment.removalPending && fragment.undoSnackbar != null) {
            fragment.undoSnackbar.dismiss();
        }
    }
}
