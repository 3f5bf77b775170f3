/*
 * Gson maps "highlight", "normal" and "thin" to these constants, and unknown strings read as null.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Weight of a headline: highlighted (bold), normal or thin. */
public enum FontStyle {
    @SerializedName("highlight") HIGHLIGHT_STYLE,
    @SerializedName("normal") NORMAL_STYLE,
    @SerializedName("thin") THIN_STYLE
}
