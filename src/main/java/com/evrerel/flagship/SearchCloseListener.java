/*
 * Handles closing the search field and shares a ToolbarStateModel with the open and up listeners.
 */
package com.evrerel.flagship;

import androidx.appcompat.widget.SearchView;

/** Closing the search field ends the search state; the view then collapses as usual. */
final class SearchCloseListener implements SearchView.OnCloseListener {
    private final ToolbarStateModel model;

    SearchCloseListener(ToolbarStateModel model) {
        this.model = model;
    }

    @Override
    public boolean onClose() {
        // The cleared flag and the true argument mirror the set flag and the false argument that
        // SearchOpenClickListener uses.
        model.searchActive = false;
        model.updateToolbarState(true);
        // Returning false lets SearchView run its own close handling: clearing the query and
        // collapsing.
        return false;
    }
}
