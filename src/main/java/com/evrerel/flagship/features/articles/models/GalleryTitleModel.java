/*
 * No parser case creates this type, so title stays null until something sets it.
 */
package com.evrerel.flagship.features.articles.models;

/** The title of a photo gallery article; the gallery screen shows it, the article body does not. */
public class GalleryTitleModel extends ContentItem {
    public String title;
}
