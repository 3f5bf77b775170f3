/*
 * Guards one tab of PSSearchActivity through its touch events.
 */
package com.sollario.psreadersdk.activity.search;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the search screen's "this edition" tab from being chosen while no edition is open: its
 * touches are taken and go no further.
 */
public class TabTouchListener implements View.OnTouchListener {

    private final PSSearchActivity activity;

    public TabTouchListener(PSSearchActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch while editionId is null; once an edition is set, false
        // lets the tab handle it as usual.
        return activity.editionId == null;
    }
}
