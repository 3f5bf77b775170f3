/*
 * Shows the undo bar when a removal timer starts, if rows are pending and the bar exists.
 */
package com.evrerel.flagship.features.articles.mypost;

import rx.functions.Action0;

/** The removal timer started: the undo bar shows while rows can still be brought back. */
class ShowUndoBarAction implements Action0 {
    private final UserArticleStatusRecyclerFragment fragment;

    ShowUndoBarAction(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        // The isShown check stops a repeat swipe from showing the bar again.
        if (fragment.showUndo && fragment.undoSnackbar != null && !fragment.undoSnackbar.isShown()) {
            fragment.undoSnackbar.show();
        }
    }
}
