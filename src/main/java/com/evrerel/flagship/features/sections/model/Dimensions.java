/*
 * Holds the grid span an item takes on each screen size, as Gson reads it, with no range check on
 * the values.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Grid columns (0 to 12) an item takes on each screen size; null where the feed gives none. */
public class Dimensions implements Serializable {
    /**
     * Declared as Integer rather than int so that an absent size stays null and can be told apart
     * from a feed value of 0 columns.
     */
    @SerializedName("xsmall")
    private Integer xSmall;
    @SerializedName("small")
    private Integer small;
    @SerializedName("medium")
    private Integer medium;
    @SerializedName("large")
    private Integer large;
    @SerializedName("xlarge")
    private Integer xLarge;

    public Integer getXSmall() {
        return xSmall;
    }

    public Integer getSmall() {
        return small;
    }

    public Integer getMedium() {
        return medium;
    }

    public Integer getLarge() {
        return large;
    }

    public Integer getXLarge() {
        return xLarge;
    }
}
