/*
 * Maps "normal" and "bullet" to constants, and any other string reads as null through Gson.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Whether a line is drawn with a leading bullet. */
public enum BulletType {
    @SerializedName("normal") NORMAL,
    @SerializedName("bullet") BULLET
}
