/*
 * Holds the application context (the given context when it has none) and the sync settings. The
 * constructor attaches the settings to that context at once, so syncSettings must not be null.
 */
package com.selrator.content;

import android.content.Context;

import com.selrator.sync.SyncSettings;

/**
 * What the content manager works in: the app's context and the sync settings the reader chose
 * (bound to the app here).
 */
public class SettingsBasedContentManagerEnvironment {

    private final Context context;
    private final SyncSettings syncSettings;

    public SettingsBasedContentManagerEnvironment(Context context, SyncSettings syncSettings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.syncSettings = syncSettings;
        syncSettings.attach(this.context);
    }

    public Context getContext() {
        return context;
    }

    public SyncSettings getSyncSettings() {
        return syncSettings;
    }
}
