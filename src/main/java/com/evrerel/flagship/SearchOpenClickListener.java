/*
 * Handles taps on the search icon and is paired with SearchCloseListener on the same
 * ToolbarStateModel.
 */
package com.evrerel.flagship;

import android.view.View;

/** A tap on the search icon opens the search state (the toolbar gives way to the field) and is reported. */
final class SearchOpenClickListener implements View.OnClickListener {
    private final ToolbarStateModel model;

    SearchOpenClickListener(ToolbarStateModel model) {
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        // Nothing checks whether search is already open, so every tap sets the state again and
        // records one more event after the change.
        model.searchActive = true;
        model.updateToolbarState(false);
        model.analytics.trackEvent("Search", "search_open");
    }
}
