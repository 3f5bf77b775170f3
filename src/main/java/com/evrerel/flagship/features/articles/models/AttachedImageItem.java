/*
 * Filled by the parser from each "images" entry; any missing field stays null.
 */
package com.evrerel.flagship.features.articles.models;

/** A photo of a gallery article, as the gallery screen pages through them. */
public class AttachedImageItem {
    public String url;
    public String headline;
    public String caption;
    public String credit;
}
