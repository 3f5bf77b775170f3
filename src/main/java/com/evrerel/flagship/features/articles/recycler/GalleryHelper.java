/*
 * Holds the settings that an article's gallery rows share.
 */
package com.evrerel.flagship.features.articles.recycler;

/**
 * How embedded galleries show in an article: displayCount photos (the first included) show before
 * the open-gallery row.
 */
public class GalleryHelper {
    public final ItemIdGenerator idGenerator;
    public final int displayCount;
    public GalleryBarVisibilityListener barVisibilityListener;

    public GalleryHelper(ItemIdGenerator idGenerator, int displayCount) {
        this.idGenerator = idGenerator;
        // Clamped to at least 1, so a count of 0 or less still shows the first photo.
        this.displayCount = Math.max(1, displayCount);
    }
}
