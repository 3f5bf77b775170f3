/*
 * An ad view factory whose only required method is createAdView, and every other create method
 * falls back to it. createBigBoxAd and createStoryListAd go through createBigBoxAdView, so
 * overriding that one changes all three.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.ViewGroup;

/**
 * Makes the ad views of section fronts. A factory makes at least the plain ad view; the big box
 * and feed ads are plain ad views unless the factory makes its own, a story-list ad is a big box.
 */
public interface AdViewFactory {
    AdView createAdView(ViewGroup parent);

    default AdView createFeedAdView(ViewGroup parent) {
        return createAdView(parent);
    }

    default AdView createBigBoxAdView(ViewGroup parent) {
        return createAdView(parent);
    }

    default AdView createBigBoxAd(ViewGroup parent) {
        return createBigBoxAdView(parent);
    }

    default AdView createStoryListAd(ViewGroup parent) {
        return createBigBoxAdView(parent);
    }
}
