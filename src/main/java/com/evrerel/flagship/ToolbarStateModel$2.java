package com.evrerel.flagship;

import androidx.appcompat.widget.SearchView;

/** Closing the search field ends the search state; the view then collapses as usual. */
final class ToolbarStateModel$2 implements SearchView.OnCloseListener {
    private final ToolbarStateModel model;

    ToolbarStateModel$2(ToolbarStateModel model) {
        this.model = model;
    }

    @Override
    public boolean onClose() {
        model.searchActive = false;
        model.updateToolbarState(true);
        return false;
    }
}
