/*
 * Adds main-screen queries and a tab-selection hook to ActivityPlugin. The queries answer false
 * and the hook does nothing unless a subclass overrides them.
 */
package com.evrerel.plugins;

/** A plugin of the main screen. */
public abstract class MainActivityPlugin extends ActivityPlugin {

    /** Whether the plugin offers several editions (e-newspaper) on the main screen. */
    public boolean isMultiEdition() {
        return false;
    }

    /** Whether the plugin brings alert topics the reader can follow. */
    public boolean hasAlertTopics() {
        return false;
    }

    public void onSectionTabSelected() {
    }
}
