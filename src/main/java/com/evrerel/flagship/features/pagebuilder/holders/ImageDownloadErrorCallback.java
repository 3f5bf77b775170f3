/*
 * The error half of the live image refresh. It logs a warning with the image URL and the Throwable
 * under the LiveImagesPagerAdapter tag and touches no view.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.util.Log;

import rx.functions.Action1;

/** Logs a failed live image refresh; the view keeps the image it shows. */
public class ImageDownloadErrorCallback implements Action1<Throwable> {
    public final String imageUrl;

    public ImageDownloadErrorCallback(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void call(Throwable error) {
        Log.w("LiveImagesPagerAdapter", "image refresh failed: " + imageUrl, error);
    }
}
