/*
 * Headline data as Gson reads it, where each styling field is independent and is null when absent
 * or, for the enums, when the feed sends an unknown value.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A headline: its text (may hold HTML), style, size, alignment, bullet type and colour. */
public class Headline implements Serializable {
    /**
     * The text is kept exactly as the feed sent it, and nothing here parses or strips any HTML in
     * it.
     */
    @SerializedName("text")
    private String text;
    @SerializedName("font_style")
    private FontStyle fontStyle;
    @SerializedName("size")
    private Size size;
    @SerializedName("alignment")
    private Alignment alignment;
    /**
     * Uses the same BulletType as blurb lines, so a headline can carry a leading bullet too.
     */
    @SerializedName("type")
    private BulletType type;
    @SerializedName("color")
    private String color;

    public String getText() {
        return text;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public Size getSize() {
        return size;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public BulletType getType() {
        return type;
    }

    /** A colour such as "#c00000", or null for the style's colour. */
    public String getColor() {
        return color;
    }
}
