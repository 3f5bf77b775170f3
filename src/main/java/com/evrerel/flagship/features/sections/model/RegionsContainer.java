/*
 * Holds a page's four regions as Gson fills them from the feed's hyphenated keys. Each getter
 * returns its field exactly as parsed, so a region the feed leaves out comes back null and callers
 * must check for it.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The regions of a page, under the JSON names the feed uses. */
public class RegionsContainer implements Serializable {
    @SerializedName("top-content")
    private Region topRegion;
    @SerializedName("main-content")
    private Region mainRegion;
    @SerializedName("right-rail")
    private Region rightRail;
    @SerializedName("bottom-content")
    private Region bottomRegion;

    public Region getTopRegion() {
        return topRegion;
    }

    public Region getMainRegion() {
        return mainRegion;
    }

    public Region getRightRail() {
        return rightRail;
    }

    public Region getBottomRegion() {
        return bottomRegion;
    }
}
