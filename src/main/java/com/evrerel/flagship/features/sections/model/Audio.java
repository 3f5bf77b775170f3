/*
 * Holds a story's audio data as Gson reads it, and nothing here writes the fields afterwards, so
 * each one stays at its default (null, or 0 for duration) when the feed leaves it out.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The audio version of a story: its media id, title and length in seconds. */
public class Audio implements Serializable {
    @SerializedName("media_id")
    private String mediaId;
    @SerializedName("title")
    private String title;
    @SerializedName("duration")
    private int duration;

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }
}
