/*
 * Gson maps each lower-case feed string to one of these constants through its SerializedName, and
 * a string that matches none of them reads as null, so callers must handle a missing position.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Where a story's art sits relative to its texts. */
public enum ArtPosition {
    @SerializedName("left") LEFT,
    @SerializedName("right") RIGHT,
    @SerializedName("left-of-blurb") LEFT_OF_BLURB,
    @SerializedName("right-of-blurb") RIGHT_OF_BLURB,
    @SerializedName("low") LOW,
    @SerializedName("left-of-headline") LEFT_OF_HEADLINE,
    @SerializedName("right-of-headline") RIGHT_OF_HEADLINE,
    @SerializedName("below-headline") BELOW_HEADLINE,
    @SerializedName("high") HIGH
}
