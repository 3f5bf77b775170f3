package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Text alignment; INHERIT takes the alignment of the enclosing item. */
public enum Alignment {
    @SerializedName("left") LEFT,
    @SerializedName("center") CENTER,
    @SerializedName("right") RIGHT,
    @SerializedName("inherit") INHERIT
}
