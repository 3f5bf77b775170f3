/*
 * GoogleBannerAds calls this from its ad listener and passes the ad view as the source, so one
 * listener can tell many banners apart.
 */
package com.evrerel.adsinf;

import android.view.View;
import android.widget.ImageView;

/**
 * Told by a banner what its container should show: the static image instead of an ad that did not
 * come, and the end of loading (the spinner goes).
 */
public interface AdUiEventsListener {
    void showStaticImage(View source, ImageView img);

    void removeProgressSpinner(View source);
}
