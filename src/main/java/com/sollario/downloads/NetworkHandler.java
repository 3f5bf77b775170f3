/*
 * Holds one shared offline flag and the listeners told when it flips; setOfflineMode is the only
 * step that notifies them.
 */
package com.sollario.downloads;

import com.sollario.downloads.interfaces.Listeners.NetworkListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide offline switch of the download queue: while offline, cached entries are served even
 * when stale. Listeners hear each change (online is the opposite of offline).
 */
public final class NetworkHandler {

    public static volatile boolean offlineMode;
    /**
     * A copy-on-write list, so listeners may be added or removed while a change is being
     * delivered.
     */
    public static final List<NetworkListener> networkListeners = new CopyOnWriteArrayList<>();

    private NetworkHandler() {
    }

    public static void setOfflineMode(boolean offline) {
        // Setting the value the flag already holds tells no one.
        if (offlineMode == offline) return;
        offlineMode = offline;
        for (NetworkListener listener : networkListeners) {
            listener.onNetworkChange(!offline);
        }
    }
}
