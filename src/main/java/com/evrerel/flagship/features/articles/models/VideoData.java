/*
 * Holds a media item's video source and the video's id or URL there.
 */
package com.evrerel.flagship.features.articles.models;

/** A video: its source ("youtube", "vimeo", or the site's own player) and its id or URL there. */
public class VideoData extends MediaItem {
    public String source;
    public String videoId;
}
