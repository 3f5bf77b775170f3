/*
 * Handles the up arrow and keeps the ToolbarStateModel only to reach its activity.
 */
package com.evrerel.flagship;

import android.view.View;

/** The toolbar's up arrow: goes back, as the back key does. */
final class ToolbarUpClickListener implements View.OnClickListener {
    private final ToolbarStateModel model;

    ToolbarUpClickListener(ToolbarStateModel model) {
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        // Goes through onBackPressed, so any back handling the activity adds also applies to the
        // up arrow.
        model.activity.onBackPressed();
    }
}
