/*
 * Implementations run their setup in onPreCreate, which takes no arguments and returns nothing.
 */
package com.evrerel.plugins;

/**
 * Code run before the main screen is created; implementations are found with
 * {@link java.util.ServiceLoader} (META-INF/services/com.evrerel.plugins.ActivityHook).
 */
public interface ActivityHook {
    void onPreCreate();
}
