/*
 * Gson maps each feed string to a style, and an unknown string reads as null, which Label.getStyle
 * turns into LABEL_BAR in the same way as a missing style.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** How a label is drawn (bar above the text, kicker, rounded box, link, ...). */
public enum LabelStyle {
    @SerializedName("label-bar") LABEL_BAR,
    @SerializedName("label-bar-light") LABEL_BAR_LIGHT,
    @SerializedName("label-bar-line") LABEL_BAR_LINE,
    @SerializedName("label-bar-small") LABEL_BAR_SMALL,
    @SerializedName("highlight-text") HIGHLIGHT_TEXT,
    @SerializedName("highlight-small-text") HIGHLIGHT_SMALL_TEXT,
    @SerializedName("kicker") KICKER,
    @SerializedName("rounded") ROUNDED,
    @SerializedName("image-box") IMAGE_BOX,
    @SerializedName("link") LINK,
    @SerializedName("none") NONE
}
