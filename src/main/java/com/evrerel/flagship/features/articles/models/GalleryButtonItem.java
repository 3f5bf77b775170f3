/*
 * Holds the gallery and a count, both fixed at construction, so a different count needs a new
 * object.
 */
package com.evrerel.flagship.features.articles.models;

/** The "open gallery" row under an embedded gallery, counting its photos not shown yet. */
public class GalleryButtonItem {
    public final GalleryParentItem parentItem;
    public final int childCount;

    public GalleryButtonItem(GalleryParentItem parentItem, int childCount) {
        this.parentItem = parentItem;
        this.childCount = childCount;
    }
}
