/*
 * Each width constant carries the fraction of the content width its art takes, and Gson selects
 * the constant from the feed's lower-case string.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Width of side art as a fraction of the cell's content width. */
public enum ArtWidth {
    /**
     * For 300dp of content width, SMALL gives 0.33 × 300 = 99dp of art and FULL gives all 300dp.
     */
    @SerializedName("xsmall") XSMALL(0.25f),
    @SerializedName("small") SMALL(0.33f),
    @SerializedName("medium") MEDIUM(0.5f),
    @SerializedName("large") LARGE(0.66f),
    @SerializedName("full") FULL(1.0f);

    public final float imageFraction;

    ArtWidth(float imageFraction) {
        this.imageFraction = imageFraction;
    }

    public float getImageFraction() {
        return imageFraction;
    }
}
