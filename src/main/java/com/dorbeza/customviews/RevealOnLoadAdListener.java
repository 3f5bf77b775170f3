/*
 * An ad listener bound to one PublisherAdView. On load it removes the view's progress spinner
 * (held in the R.id.progress tag), shows the ad if it is still in a layout, and posts an
 * AdRenderCheckRunnable on the view. That task gets showOnLoad, the view and the callbacks, and
 * may hide the view again if it looks blank. Close and open events are only logged.
 */
package com.dorbeza.customviews;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dorbeza.specialsection.AdResponseCallbacks;
import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * Listener that reveals the ad on load and schedules a delayed render check.
 */
class RevealOnLoadAdListener extends AdListener {
    /**
     * Passed unchanged to the render check, which samples pixels only when this is false.
     */
    public final boolean showOnLoad;
    public final AdResponseCallbacks callbacks;
    public final PublisherAdView adView;

    public RevealOnLoadAdListener(AdMobDFP.Ad ad, PublisherAdView adView, boolean flag, AdResponseCallbacks callbacks) {
        this.adView = adView;
        showOnLoad = flag;
        this.callbacks = callbacks;
    }

    @Override
    public final void onAdClosed() {
        Log.d("AdMobDFP", "onAdClosed");

    }

    @Override
    public final void onAdLoaded() {
        Log.i("AdMobDFP", "doGetAdView(), onAdLoaded()");
        final PublisherAdView adView = this.adView;
        {
            // The spinner is kept as a view tag and removed from the ad's parent as soon as the ad
            // loads.
            ViewGroup parent = (ViewGroup) adView.getParent();
            ProgressBar progView = (ProgressBar) adView.getTag(R.id.progress);
            if ((parent != null) && (progView != null)) {
                parent.removeView(progView);
            }
        }
        Log.i("AdMobDFP", "(adView.getParent() != null) " + (adView.getParent() != null));
        // Made visible only while still attached, since a detached view has nowhere to show.
        if (adView.getParent() != null) {
            adView.setVisibility(View.VISIBLE);
        }

        // Every load posts a new check, so a view that loads twice is checked twice, each 2000 ms
        // after its own load.
        final boolean finalShowOnLoad = showOnLoad;
        Log.i("AdMobDFP", "postDelayed " + finalShowOnLoad);
        // Waits 2000 ms so the ad has time to draw before its pixels are sampled.
        adView.postDelayed(new AdRenderCheckRunnable(this, finalShowOnLoad, callbacks,  adView), 2000);
    }

    @Override
    public final void onAdOpened() {
        Log.d("AdMobDFP", "onAdOpened");
    }
}
