// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.toolbox.ImageLoader): the
// real com.android.volley.toolbox.ImageLoader, with an ImageCache whose defaults keep nothing.
package com.washingtonpost.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;

/** Bitmap loader over a request queue and an in-memory cache. */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * In-memory bitmap cache. By default it keeps nothing, so every load goes to the request queue
     * (and its disk cache); an implementation overrides both methods to keep bitmaps.
     */
    public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
        @Override
        default Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        default void putBitmap(String url, Bitmap bitmap) {
        }
    }
}
