/*
 * Declaration order fixes each step's ordinal, so reordering the constants shifts the multiplier
 * lookups. Feed strings that match no constant parse to null.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Text size step; the ordinal indexes the size multiplier arrays. */
public enum Size {
    @SerializedName("small") SMALL,
    @SerializedName("normal") NORMAL,
    @SerializedName("large") LARGE,
    @SerializedName("huge") HUGE
}
