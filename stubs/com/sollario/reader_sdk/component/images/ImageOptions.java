// Stand-in for com.sollario.reader_sdk.component.images.ImageOptions of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** How to show an image: placeholder, error and fallback images and scale types, where to store it. */
public class ImageOptions {
    public Drawable placeholder;
    public Drawable error;
    public Drawable fallback;
    public int placeholderResource;
    public int errorResource;
    public int fallbackResource;
    public String placeholderUrl;
    public String requestedPath;
    public ImageView.ScaleType placeholderScaleType;
    public ImageView.ScaleType loadedScaleType;
    public ImageView.ScaleType errorScaleType;
    public ImageView.ScaleType mFallbackScaleType;
    public boolean useMemCache = true;
    public boolean checkForDownloaded;
    public boolean ignoreBrokenUrls;
}
