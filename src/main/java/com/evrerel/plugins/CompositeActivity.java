/*
 * Fans the activity's content and menu callbacks out to the plugins list in insertion order.
 * Subclasses add plugins to the protected list. The content-change hook reaches every plugin,
 * while menu creation and clicks reach only active ones.
 */
package com.evrerel.plugins;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity made of plugins: each added plugin is told when the content view is set, adds its
 * menu items and handles their clicks, while it is active.
 */
public abstract class CompositeActivity extends AppCompatActivity {
    protected final List<ActivityPlugin> plugins = new ArrayList<>();

    /** The plugins of the given kind, in the order they were added. */
    public <T> List<T> getPlugins(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ActivityPlugin plugin : plugins) {
            // isInstance also matches subclasses, so asking for ActivityPlugin returns every
            // plugin.
            if (type.isInstance(plugin)) {
                result.add(type.cast(plugin));
            }
        }
        return result;
    }

    public <T> List<T> get(Class<T> type) {
        return getPlugins(type);
    }

    /** Whether any of the plugins is active. */
    public boolean isAnyPluginActive() {
        for (ActivityPlugin plugin : plugins) {
            if (plugin.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The platform calls this after the content view is set, and it reaches every plugin,
        // active or not.
        for (ActivityPlugin plugin : plugins) {
            plugin.onViewsCreated();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean added = false;
        for (ActivityPlugin plugin : plugins) {
            if (plugin.isActive()) {
                // With |=, every active plugin is still called after one returns true; with || the
                // later plugins would be skipped.
                added |= plugin.onCreateMenu(menu);
            }
        }
        // The menu is shown if the base class or any plugin added to it.
        return super.onCreateOptionsMenu(menu) || added;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every active plugin sees the click, not only the first one. Plugins return nothing, so
        // the base class decides the return value.
        for (ActivityPlugin plugin : plugins) {
            if (plugin.isActive()) {
                plugin.onMenuItemClick(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
