/*
 * Makes banner views and collects the advertising id used for ad targeting. Each createAdView call
 * first asks for the advertising id, which starts a one-time background read, and returns the
 * banner at once without waiting for that read. The shared advertisingInfo is swapped as one whole
 * object, so readers see either the default or a complete result.
 */
package com.dorbeza.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dorbeza.specialsection.AdResponseCallbacks;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Ad Manager (DFP) banners of the special section: {@link Ad#INSTANCE} makes the ad view of an ad
 * zone, and {@link #advertisingInfo} holds the device's advertising id for the ad targeting.
 */
public class AdMobDFP {

    /** Read once from Play services; until then (or without them) empty, with tracking limited. */
    public static volatile AdvertisingInfo advertisingInfo = new AdvertisingInfo("", true);

    /**
     * Guarded by the class lock of the synchronized method, so two first calls still start only
     * one thread.
     */
    private static boolean advertisingInfoRequested;

    /** The device's advertising id and whether the user limits ad tracking. */
    public static class AdvertisingInfo {
        public final String advertisingId;
        public final boolean limitAdTracking;

        public AdvertisingInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }
    }

    /** Reads the advertising id on a background thread, once per process. */
    static synchronized void requestAdvertisingInfo(final Context context) {
        if (advertisingInfoRequested) {
            return;
        }
        // Set before the thread starts, so a failed read is not retried in this process and the
        // default stays in place.
        advertisingInfoRequested = true;
        // The thread keeps the application context, not the calling activity.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                    String id = info.getId();
                    // A null id is stored as an empty string.
                    advertisingInfo = new AdvertisingInfo(id != null ? id : "", info.isLimitAdTrackingEnabled());
                } catch (Exception | Error e) {
                    // Errors are caught as well as exceptions, so any failure ends in a log line
                    // and the default info is kept.
                    Log.w("AdMobDFP", "No advertising id: " + e);
                }
            }
        }, "AdMobDFP-advertising-id").start();
    }

    /** The banner factory. */
    public enum Ad {
        INSTANCE;

        /**
         * A banner of the size for the ad zone, hidden until its ad loads; the listener shows it
         * and, unless showOnLoad is set, hides it again when it painted nothing.
         */
        public PublisherAdView createAdView(Activity activity, AdSize adSize, String adZone, boolean showOnLoad,
                                            AdResponseCallbacks callbacks) {
            requestAdvertisingInfo(activity);
            PublisherAdView adView = new PublisherAdView(activity);
            adView.setAdSizes(adSize);
            adView.setAdUnitId(adZone);
            // No ad is requested here; loading is left to the caller.
            adView.setVisibility(View.INVISIBLE);
            adView.setAdListener(new RevealOnLoadAdListener(this, adView, showOnLoad, callbacks));
            return adView;
        }
    }
}
