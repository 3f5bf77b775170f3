/*
 * Sets a freshly loaded list picture fully transparent and then animates it to opaque over 200 ms.
 */
package com.dorbeza.specialsection;

import android.graphics.Bitmap;

import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * Fades a list card's picture in once it has loaded.
 */
class ListImageFadeInListener implements NetworkAnimatedImageView.BitmapLoadListener {
    private final RoundNetworkImageView image;

    ListImageFadeInListener(RoundNetworkImageView image) {
        this.image = image;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Alpha is reset first, so the fade always starts from invisible even when the view was
        // already showing an earlier picture.
        image.setAlpha(0f);
        image.animate().alpha(1f).setDuration(200).start();
    }
}
