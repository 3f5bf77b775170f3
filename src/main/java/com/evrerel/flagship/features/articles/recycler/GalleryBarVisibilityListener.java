/*
 * Implementers only write onVisibilityChanged; the default onGalleryBarVisibilityChanged passes
 * its flag to it unchanged.
 */
package com.evrerel.flagship.features.articles.recycler;

/** Shows or hides the bar over an unfolded embedded gallery. */
public interface GalleryBarVisibilityListener {
    void onVisibilityChanged(boolean visible);

    default void onGalleryBarVisibilityChanged(boolean visible) {
        onVisibilityChanged(visible);
    }
}
