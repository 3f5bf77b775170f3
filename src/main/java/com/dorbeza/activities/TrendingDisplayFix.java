/*
 * A posted step that sets the trending bar's visibility once an animation ends, chosen by a kind
 * fixed at construction.
 */
package com.dorbeza.activities;

import android.view.View;

/**
 * Ends a trending bar animation of the main screen: kind 0 (slid away) takes the bar out of the
 * layout, kind 1 (faded back in) shows it.
 */
public final class TrendingDisplayFix implements Runnable {
    private final MainActivity activity;
    private final int kind;

    public TrendingDisplayFix(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // GONE rather than INVISIBLE, so the bar's space is freed as well.
            activity.trendingBarContainer.setVisibility(View.GONE);
        } else {
            // Any kind other than 0 shows the bar.
            activity.trendingBarContainer.setVisibility(View.VISIBLE);
        }
    }
}
