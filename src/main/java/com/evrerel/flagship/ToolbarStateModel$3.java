package com.evrerel.flagship;

import android.view.View;

/** A tap on the search icon opens the search state (the toolbar gives way to the field) and is reported. */
final class ToolbarStateModel$3 implements View.OnClickListener {
    private final ToolbarStateModel model;

    ToolbarStateModel$3(ToolbarStateModel model) {
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        model.searchActive = true;
        model.updateToolbarState(false);
        model.analytics.trackEvent("Search", "search_open");
    }
}
