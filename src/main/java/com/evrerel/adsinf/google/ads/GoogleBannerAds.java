/*
 * A builder-style holder: callers set the public fields, then getAdView makes a new
 * PublisherAdView from them and connects its load callbacks to globalUiEventsListener. Each call
 * makes a new view, so changes to adUnitPath or the sizes after a call do not reach views already
 * made. The listener itself is read when an event arrives.
 */
package com.evrerel.adsinf.google.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdUiEventsListener;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * One Ad Manager banner: makes the ad view for the ad unit and sizes, and when the ad comes or
 * fails tells the UI listener, which removes the spinner and, on failure, shows the placeholder.
 */
public class GoogleBannerAds {
    /** The size asked for when no sizes are configured: the 300x250 big box. */
    public static final AdSize DEFAULT_AD_SIZE = AdSize.MEDIUM_RECTANGLE;

    public Context context;
    public String adUnitPath;
    public AdSize adSize;
    public AdSize[] adSizes;
    public AdRequestTargets targets;
    public IAdTracker tracker;
    public ImageView placeholder;
    public AdUiEventsListener globalUiEventsListener;

    /** Whether the view is a banner that this class makes. */
    public static boolean isAdView(View view) {
        // Checks the class only, so any PublisherAdView counts, not just the ones getAdView makes.
        return view instanceof PublisherAdView;
    }

    public PublisherAdView getAdView() {
        // The view is built with whatever context is set on this holder at call time.
        final PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(adUnitPath);
        // A single adSize, when set, takes priority and adSizes is ignored; otherwise every size
        // in adSizes is offered, and the ad server picks one of them.
        if (adSize != null) {
            adView.setAdSizes(adSize);
        } else {
            adView.setAdSizes(adSizes);
        }
        // The listener captures adView, so each UI callback names the view that fired it as its
        // source.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The listener field is read when the event arrives, not when the view is made, so
                // a listener set after getAdView still gets the callbacks; with none set, the
                // callbacks do nothing.
                if (globalUiEventsListener != null) {
                    globalUiEventsListener.removeProgressSpinner(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the spinner is removed first, then the placeholder is handed over;
                // the placeholder may still be null if it was never set.
                if (globalUiEventsListener != null) {
                    globalUiEventsListener.removeProgressSpinner(adView);
                    globalUiEventsListener.showStaticImage(adView, placeholder);
                }
            }
        });
        return adView;
    }
}
