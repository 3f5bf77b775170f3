/*
 * A base class whose hooks have no-op defaults, so a plugin overrides only the hooks it needs.
 */
package com.evrerel.plugins;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A part of a {@link CompositeActivity} that hooks into its screen: it is told when the views are
 * made and can add menu items and handle their clicks. Every hook does nothing unless a plugin
 * overrides it.
 */
public abstract class ActivityPlugin {

    /** Whether the plugin takes part in the screen now. */
    public boolean isActive() {
        // Plugins are active by default. CompositeActivity skips inactive plugins for menu
        // creation and clicks, but still calls onViewsCreated on them.
        return true;
    }

    /** The activity's content view has been set. */
    public void onViewsCreated() {
    }

    /** Adds the plugin's items to the menu; true when it added any. */
    public boolean onCreateMenu(Menu menu) {
        return false;
    }

    public void onMenuItemClick(MenuItem item) {
    }
}
