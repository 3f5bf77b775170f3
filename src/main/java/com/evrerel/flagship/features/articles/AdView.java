/*
 * Binding drives loading: bindAdInfo calls loadAd, whose default does nothing. A view therefore
 * shows an ad only if it overrides one of the two.
 */
package com.evrerel.flagship.features.articles;

import android.view.View;

/**
 * A view that shows one ad. An ad view loads its ad when it is bound to a slot; showing and
 * releasing are hooks for views that track impressions or hold resources.
 */
public interface AdView {
    View getView();

    /** Binds the view to a slot: it loads that slot's ad. */
    default void bindAdInfo(AdViewInfo info) {
        loadAd(info);
    }

    /** Requests the ad for info; views that show no ad of their own load nothing. */
    default void loadAd(AdViewInfo info) {
    }

    /** The ad came on screen. */
    default void onShow() {
    }

    /** The ad is no longer needed; its resources can go. */
    default void release() {
    }
}
