/*
 * Callback that adjusts a media slot once its bitmap has loaded, either fixing the slot's aspect
 * ratio or requesting a new layout.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * When a media image arrives: a slot whose proportions were not known takes the picture's, and a
 * slot that wraps its picture is laid out again for its height.
 */
class MediaSlotBitmapLoadListener implements NetworkAnimatedImageView.BitmapLoadListener {
    private final ProportionalLayout slot;

    MediaSlotBitmapLoadListener(ProportionalLayout slot) {
        this.slot = slot;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ViewGroup.LayoutParams params = slot.getLayoutParams();
        boolean wraps = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Example: a 1200×800 bitmap gives 1.5, and the float cast keeps the fraction that integer
        // division would cut to 1; a zero height, or a slot that already has a ratio, falls
        // through to requestLayout.
        if (!wraps && slot.getAspectRatio() == 0 && bitmap != null && bitmap.getHeight() > 0) {
            slot.setAspectRatio(bitmap.getWidth() / (float) bitmap.getHeight());
        } else {
            slot.requestLayout();
        }
    }
}
