/*
 * A Runnable for the main screen's timed actions; only kind 0 does anything. Each run moves the
 * trending bar on by one tab, and run never posts itself again.
 */
package com.selrator;

import com.evrerel.view.MainTabLayout;
import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * Timed actions of the main screen; kind 0 is the trending bar's ticker: each run scrolls the
 * strip on to the next headline (back to the first after the last) without opening it.
 */
public final class ActionRunnable implements Runnable {
    private final BaseMainActivity activity;
    private final int kind;
    private int position = 0;

    public ActionRunnable(BaseMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            MainTabLayout bar = activity.findViewById(R.id.trending_bar);
            if (bar == null || bar.getTabCount() < 2) {
                return;
            }
            // With 3 tabs the position goes 1, 2, 0, 1. The modulo also pulls a stale position
            // back into range if the tab count shrinks. A bar with fewer than two tabs is left
            // alone.
            position = (position + 1) % bar.getTabCount();
            bar.setScrollPosition(position, 0f, false);
        }
    }
}
