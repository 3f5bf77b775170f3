/*
 * A FeatureItem that PageBuilderJson chooses for feature items of type "live-blog". The inherited
 * link points to the blog, and entries lists its latest posts in feed order.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A live blog promo: the blog's link and its latest entries. */
public class LiveBlogFeatureItem extends FeatureItem {
    /**
     * Null rather than empty when the feed sends no entries.
     */
    @SerializedName("entries")
    private List<Entry> entries;

    public List<Entry> getEntries() {
        return entries;
    }

    /** One entry of the blog: its id (the path under the blog URL) and its headline. */
    public static class Entry implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("headline")
        private String headline;

        public String getId() {
            return id;
        }

        public String getHeadline() {
            return headline;
        }
    }
}
