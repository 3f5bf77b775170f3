/*
 * A plain holder of two public fields with no checks; either one may be null.
 */
package com.evrerel.flagship.features.photos;

/** A video linked from a gallery: where it plays and the title on its poster. */
public class VideoInfo {
    public String url;
    public String posterTitle;
}
