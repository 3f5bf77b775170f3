/*
 * The top-level object of a section front, filled by Gson through PageBuilderJson.parse so that
 * nested items get their subclasses. Its regions hold the page's items, which findPopup walks to
 * find popup entries.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A section front as the page-builder feed sends it. Read it with PageBuilderJson. */
public class PageBuilderAPIResponse implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("checksum")
    private String checksum;
    @SerializedName("last_modified")
    private String lastModified;
    @SerializedName("tracking")
    private Tracking tracking;
    @SerializedName("trending")
    private TrendingItems trendingStories;
    /**
     * Null when the feed has no "regions", in which case findPopup returns an empty list.
     */
    @SerializedName("regions")
    private RegionsContainer regionsContainer;

    public String getName() {
        return name;
    }

    /**
     * The only setter, so the name can be replaced after parsing while every other field keeps its
     * feed value.
     */
    public void setName(String name) {
        this.name = name;
    }

    /** Changes whenever the page content changes. */
    public String getChecksum() {
        return checksum;
    }

    public String getLastModified() {
        return lastModified;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public TrendingItems getTrendingStories() {
        return trendingStories;
    }

    public RegionsContainer getRegionsContainer() {
        return regionsContainer;
    }
}
