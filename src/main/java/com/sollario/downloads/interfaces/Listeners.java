/*
 * Groups the callback interfaces of the download code; the class itself cannot be built.
 */
package com.sollario.downloads.interfaces;

import com.android.volley.Cache;
import com.sollario.downloads.components.DownloadErrorHolder;

/**
 * Listeners of the download queue.
 */
public final class Listeners {

    private Listeners() {
    }

    /** Follows one URL's download: queued, then its cache entry or the error. */
    public interface DownloadListener {
        /** The entry of the URL; isCached tells whether it came from the disk cache. */
        void onSuccess(String url, boolean isCached, Cache.Entry entry);

        void onFailure(String url, DownloadErrorHolder.DownloadError error);

        void onAddedToDownloadQueue();
    }

    /** Told when the app goes online or offline. */
    public interface NetworkListener {
        /**
         * Called by NetworkHandler with online true when offline mode has just been turned off.
         */
        void onNetworkChange(boolean online);
    }
}
