/*
 * Pairs the related link list with its layout info, both read by Gson. Neither getter substitutes
 * a default, so either may be null when the feed omits it.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Links to related stories under a story, and how they are arranged. */
public class RelatedLinks implements Serializable {
    @SerializedName("items")
    private List<RelatedLinkItem> items;
    @SerializedName("info")
    private RelatedLinksInfo info;

    public List<RelatedLinkItem> getItems() {
        return items;
    }

    public RelatedLinksInfo getInfo() {
        return info;
    }
}
