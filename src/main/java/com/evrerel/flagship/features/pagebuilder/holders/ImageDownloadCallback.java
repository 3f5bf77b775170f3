/*
 * Receives a refreshed Bitmap from the live image download and posts it to the LiveImageView that
 * the timer task holds by reference.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.graphics.Bitmap;

import rx.functions.Action1;

/** Shows a refreshed live image in the view of its timer task, on the view's thread. */
public class ImageDownloadCallback implements Action1<Bitmap> {
    public final LiveImagesPagerAdapter.ImageDownloadTimerTask task;

    public ImageDownloadCallback(LiveImagesPagerAdapter.ImageDownloadTimerTask task) {
        this.task = task;
    }

    @Override
    public void call(final Bitmap bitmap) {
        // If the reference gives null or the bitmap is null, the image is dropped.
        final LiveImagesPagerAdapter.LiveImageView view = task.getViewRef().get();
        if (view != null && bitmap != null) {
            // Posted, so setImageBitmap runs on the view's thread whatever thread the download
            // reports on.
            view.post(() -> view.setImageBitmap(bitmap));
        }
    }
}
