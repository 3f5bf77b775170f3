/*
 * SyncSettings backed by the app's default preferences: load() copies the two main switches into
 * fields, while each section switch is read from the preferences on every call. Changes to the two
 * main switches are seen only after SyncSettings.refresh() runs load() again.
 */
package com.selrator.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Sync settings kept in the app's default preferences, as the offline reading settings screen
 * writes them: "prefOfflineReading" (off by default), "prefDownloadOnWifi" (on by default) and one
 * switch per section, keyed by the section id (on until turned off, as the screen shows it).
 */
public class OfflineModeSyncSettings extends SyncSettings {

    public static final String KEY_OFFLINE_READING = "prefOfflineReading";
    public static final String KEY_DOWNLOAD_ON_WIFI = "prefDownloadOnWifi";

    private SharedPreferences preferences;
    private boolean syncEnabled;
    /**
     * Before load() runs, sync counts as off and Wi-Fi only as on.
     */
    private boolean wifiOnly = true;

    @Override
    protected void load(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        syncEnabled = preferences.getBoolean(KEY_OFFLINE_READING, false);
        wifiOnly = preferences.getBoolean(KEY_DOWNLOAD_ON_WIFI, true);
    }

    @Override
    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    @Override
    public boolean isWifiOnly() {
        return wifiOnly;
    }

    @Override
    public boolean isSectionSelected(String sectionId) {
        // Unloaded settings or a null id answer false; a section with no stored switch answers
        // true.
        return preferences != null && sectionId != null && preferences.getBoolean(sectionId, true);
    }
}
