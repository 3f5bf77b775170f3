/*
 * Filled by the parser's "gallery" case, which also fills in galleryItems.
 */
package com.evrerel.flagship.features.articles.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo gallery in the article: it shows as its first photo, and the body can unfold its other
 * photos (galleryItems; the first of them is this photo) below it when the gallery is embedded.
 * mediaItems are all the gallery's photos.
 */
public class GalleryParentItem extends MediaItem {
    public String galleryUrl;
    public boolean isEmbedded;
    public List<GalleryChildItem> galleryItems = new ArrayList<>();
    /**
     * Starts as the very same list as galleryItems, not a copy, so photos added to either field
     * appear in both. Assigning a new list to one field breaks that link.
     */
    public List<GalleryChildItem> mediaItems = galleryItems;
}
