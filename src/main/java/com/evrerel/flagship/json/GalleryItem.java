/*
 * Pairs a gallery URL with the URL of the photo to start at. The fields are public and mutable, so
 * the getters return whatever was last set.
 */
package com.evrerel.flagship.json;

/** A link into a gallery: the gallery's URL and the photo to open it at. */
public class GalleryItem {
    public String galleryUrl;
    public String selectedUrl;

    public GalleryItem(String galleryUrl, String selectedUrl) {
        this.galleryUrl = galleryUrl;
        this.selectedUrl = selectedUrl;
    }

    public String getGalleryUrl() {
        return galleryUrl;
    }

    public String getSelectedUrl() {
        return selectedUrl;
    }
}
