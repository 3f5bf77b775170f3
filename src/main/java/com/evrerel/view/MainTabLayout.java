/*
 * A TabLayout set up in its constructor for scrollable, start-aligned tabs. Its helper rebuilds
 * all the tabs from a list of titles.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/** The tab rows of the main screen (section tabs, trending bar): scrollable tabs that start at the left. */
public class MainTabLayout extends TabLayout {
    public MainTabLayout(Context context) {
        this(context, null);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
        setTabGravity(GRAVITY_START);
    }

    /** Replaces the tabs with one tab per title. */
    public void setTabTitles(java.util.List<?> titles) {
        removeAllTabs();
        for (Object title : titles) {
            // Tabs are added unselected; a null title shows as empty text.
            addTab(newTab().setText(title != null ? title.toString() : ""), false);
        }
    }
}
