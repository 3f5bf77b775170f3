/*
 * Holds one related link as Gson reads it from the feed's text, link and type keys.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One related link: its text, URL and kind of content. */
public class RelatedLinkItem implements Serializable {
    @SerializedName("text")
    private String text;
    @SerializedName("link")
    private String link;
    @SerializedName("type")
    private LinkType type;

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    /**
     * A missing type, or one that matches no constant, falls back to LinkType.NONE, so this never
     * returns null.
     */
    public LinkType getType() {
        return type != null ? type : LinkType.NONE;
    }
}
