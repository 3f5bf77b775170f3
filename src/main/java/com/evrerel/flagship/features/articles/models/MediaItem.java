/*
 * Shared fields of every media row, filled by the parser's media helper.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * An image (or other media) of the article. The media's pixel size is aspectRatio (width) by
 * sizePolicy (height), from which its slot keeps the picture's proportions; alignment 0 is full
 * width, any other value puts the media beside the text (1 left, 2 right). media holds what a tap
 * opens: a GenericImage, a GalleryItem or a VideoData.
 */
public class MediaItem extends ContentItem {
    public String url;
    public String caption;
    public String photographercredit;
    /**
     * Null when the JSON has no "width"; sizePolicy is likewise null without "height".
     */
    public Integer aspectRatio;
    public Integer sizePolicy;
    public int alignment;
    /**
     * True by default, matching the default alignment of 0; the parser then sets it from the
     * alignment it reads.
     */
    public boolean fullWidth = true;
    public Object media;
}
