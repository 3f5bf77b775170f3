/*
 * Gson maps "secondary" and "live" to these constants, and any other string reads as null.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Style of the secondary overlay text: plain secondary, or the "live" highlight. */
public enum OverlayStyle {
    @SerializedName("secondary") SECONDARY,
    @SerializedName("live") LIVE
}
