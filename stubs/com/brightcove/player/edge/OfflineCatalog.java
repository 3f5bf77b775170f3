// Stand-in for the Brightcove player SDK (com.brightcove.player.edge.OfflineCatalog). Brightcove's
// playback API cannot be reached here, so it fails closed: every lookup reports an error and nothing
// is downloaded.
package com.brightcove.player.edge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.offline.MediaDownloadable;

import java.util.ArrayList;
import java.util.List;

/** Catalog of one account's videos, with offline download settings. */
public class OfflineCatalog {
    private final String accountId;
    private final List<MediaDownloadable.DownloadEventListener> downloadListeners = new ArrayList<>();
    private boolean mobileDownloadAllowed;
    private boolean meteredDownloadAllowed;
    private boolean roamingDownloadAllowed;

    OfflineCatalog(String accountId) {
        this.accountId = accountId;
    }

    /**
     * The flags here are stored but never read, whereas the real catalog checks them before it
     * downloads over such networks.
     */
    public void setMobileDownloadAllowed(boolean allowed) {
        mobileDownloadAllowed = allowed;
    }

    public void setMeteredDownloadAllowed(boolean allowed) {
        meteredDownloadAllowed = allowed;
    }

    public void setRoamingDownloadAllowed(boolean allowed) {
        roamingDownloadAllowed = allowed;
    }

    public void addDownloadEventListener(MediaDownloadable.DownloadEventListener listener) {
        downloadListeners.add(listener);
    }

    public void removeDownloadEventListener(MediaDownloadable.DownloadEventListener listener) {
        downloadListeners.remove(listener);
    }

    /** Reports on the main thread that the video cannot be found. */
    public void findVideoByID(final String videoId, final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("Video " + videoId + " of account " + accountId + " is not available");
            }
        });
    }

    /** Builds a catalog for an account. */
    public static class Builder {
        private final String accountId;
        private String policy;
        private String baseUrl;

        public Builder(Context context, EventEmitter emitter, String accountId) {
            this.accountId = accountId;
        }

        public Builder setPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        public Builder setBaseURL(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * The policy key and base URL are dropped here, whereas the real builder uses them to call
         * the Playback API.
         */
        public OfflineCatalog build() {
            return new OfflineCatalog(accountId);
        }
    }
}
