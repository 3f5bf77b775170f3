/*
 * The parser copies galleryUrl from the parent's "url" onto each photo.
 */
package com.evrerel.flagship.features.articles.models;

/** One photo of a gallery shown in the article; galleryUrl is the gallery it belongs to. */
public class GalleryChildItem extends MediaItem {
    public String galleryUrl;
}
