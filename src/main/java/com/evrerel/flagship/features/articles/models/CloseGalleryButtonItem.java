/*
 * Not a ContentItem, so the parser never creates it; it only points back to the gallery it closes.
 */
package com.evrerel.flagship.features.articles.models;

/** The "close gallery" row after the unfolded photos of an embedded gallery. */
public class CloseGalleryButtonItem {
    public final GalleryParentItem parentItem;

    public CloseGalleryButtonItem(GalleryParentItem parentItem) {
        this.parentItem = parentItem;
    }
}
