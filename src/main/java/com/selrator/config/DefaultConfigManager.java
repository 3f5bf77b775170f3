/*
 * Supplies configuration objects to the app. The app config is left to subclasses, and the sync
 * config is parsed from a bundled raw resource on first request and then kept in a field. Site
 * service, topics, sections bar, sections menu and settings configs all come back as null, so
 * callers must handle a missing value.
 */
package com.selrator.config;

import android.content.Context;

import com.spreedinc.providers.talrotia.ladailynews.R;

public abstract class DefaultConfigManager implements IConfigManager {
    /**
     * Stays null until the first getSyncConfig call. After that the same parsed instance is
     * returned for every later call, whatever Context is passed.
     */
    private SyncConfig syncConfig;

    @Override
    public abstract AppConfig getAppConfig();

    // Parsed from the bundled raw resource on first use and cached afterwards
    public SyncConfig getSyncConfig(Context context) {
        if (syncConfig == null) {
            syncConfig = SyncConfig.Companion.parse(context, R.raw.mc_sync_config);
        }
        return syncConfig;
    }

    /**
     * Returns null here and in each getter below, so callers get no config unless a subclass
     * overrides it.
     */
    @Override
    public SiteServiceConfig getSiteServiceConfig() {
        return null;
    }

    @Override
    public YourNewsTopicsConfig getYourNewsTopicsConfig() {
        return null;
    }

    @Override
    public SiteServiceConfig getSectionsBarConfig() {
        return null;
    }

    @Override
    public SiteServiceConfig getSectionsMenuConfig() {
        return null;
    }

    @Override
    public SettingsConfig getSettingsConfig() {
        return null;
    }
}
