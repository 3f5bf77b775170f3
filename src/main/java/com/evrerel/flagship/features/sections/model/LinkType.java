/*
 * Gson maps each string to a kind of content, and Link.getType replaces the null it gives for
 * absent or unknown strings with NONE.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Kind of content a link leads to. */
public enum LinkType {
    @SerializedName("none") NONE,
    @SerializedName("article") ARTICLE,
    @SerializedName("blog") BLOG,
    @SerializedName("video") VIDEO,
    @SerializedName("gallery") GALLERY,
    @SerializedName("web") WEB,
    @SerializedName("section") SECTION
}
