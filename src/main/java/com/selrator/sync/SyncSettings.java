/*
 * Base class for the sync settings: subclasses read their store in load(), and canSyncNow()
 * combines their answers with the current network. The static instance is set from outside and
 * must have been attach()ed before refresh() or canSyncNow() can do anything. getInstance()
 * returns null until it is set.
 */
package com.selrator.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * What the offline sync may do: whether it runs at all, whether only on unmetered (Wi-Fi)
 * networks, and which sections it downloads. One instance is the app's current settings
 * ({@link #getInstance()}); {@link #refresh()} re-reads them after the reader changed them.
 */
public abstract class SyncSettings {

    /** The app's current sync settings. */
    public static SyncSettings instance;

    /**
     * Set by attach(); while it is null, refresh() skips this object and canSyncNow() answers
     * false.
     */
    protected Context context;

    public static SyncSettings getInstance() {
        return instance;
    }

    /** Re-reads the current settings from where they are kept. */
    public static void refresh() {
        SyncSettings settings = instance;
        if (settings != null && settings.context != null) {
            settings.load(settings.context);
        }
    }

    /** Binds the settings to the app and reads them. */
    public void attach(Context context) {
        // The application context is kept when there is one, so the static instance does not hold
        // on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        load(this.context);
    }

    protected abstract void load(Context context);

    /** Whether content is downloaded for offline reading. */
    public abstract boolean isSyncEnabled();

    /** Whether downloads wait for an unmetered (Wi-Fi) network. */
    public abstract boolean isWifiOnly();

    /** Whether the section with this id is downloaded. */
    public abstract boolean isSectionSelected(String sectionId);

    /**
     * Whether a sync may run now: it is enabled, the device is online, and the network is
     * unmetered when Wi-Fi only is set.
     */
    public boolean canSyncNow() {
        if (!isSyncEnabled() || context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork() needs API level 23; no service or no active network counts as
        // offline.
        Network network = cm != null ? cm.getActiveNetwork() : null;
        NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
        // The active network must offer internet at all before the Wi-Fi only switch is looked at.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false;
        }
        // Example: with Wi-Fi only on, a metered mobile network gives false; with it off, the same
        // network gives true.
        return !isWifiOnly() || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }
}
