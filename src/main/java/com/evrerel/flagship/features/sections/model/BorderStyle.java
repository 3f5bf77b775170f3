/*
 * Describes the border under a cell as Gson reads it, where color stays the feed's raw string and
 * thickness is 0 when the feed gives none.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A border under a cell: its colour and thickness in dp. */
public class BorderStyle implements Serializable {
    @SerializedName("color")
    private String color;
    @SerializedName("thickness")
    private int thickness;

    public String getColor() {
        return color;
    }

    public int getThickness() {
        return thickness;
    }
}
