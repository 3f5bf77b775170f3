/*
 * Holds one line of blurb text with its bullet type, filled either by Gson or by the constructor,
 * which stores both values as given, nulls included.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One blurb line, plain or bulleted. */
public class BlurbItem implements Serializable {
    @SerializedName("text")
    private String text;
    @SerializedName("type")
    private BulletType type;

    public BlurbItem(String text, BulletType type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public BulletType getType() {
        return type;
    }
}
