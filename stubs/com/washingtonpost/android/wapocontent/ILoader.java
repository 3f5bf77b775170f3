// Stand-in for the maker's content library (com.washingtonpost.android.wapocontent.ILoader).
package com.washingtonpost.android.wapocontent;

import android.graphics.Bitmap;

import rx.Observable;

/** Loads images for content views. */
public interface ILoader {
    /** Emits the bitmap at url once, or an error. */
    Observable<Bitmap> getImage(String url);
}
