/*
 * Groups the blurb lines of a story with one shared Info that sets the font style and size for all
 * of them, so no line styles itself. Gson fills both from the feed, or the constructor takes them
 * directly, and either may be null.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The blurb lines under a headline and how they are drawn. */
public class Blurbs implements Serializable {
    /**
     * Lines keep the order in which the feed lists them.
     */
    @SerializedName("items")
    private List<BlurbItem> items;
    @SerializedName("info")
    private Info info;

    public Blurbs(List<BlurbItem> items, Info info) {
        this.items = items;
        this.info = info;
    }

    public List<BlurbItem> getItems() {
        return items;
    }

    public Info getInfo() {
        return info;
    }

    /** The font style and size of all blurb lines. */
    public static class Info implements Serializable {
        /**
         * Null when the feed sends no font style or an unknown one.
         */
        @SerializedName("font_style")
        private BlurbStyle fontStyle;
        @SerializedName("size")
        private Size size;

        public BlurbStyle getFontStyle() {
            return fontStyle;
        }

        public Size getSize() {
            return size;
        }
    }
}
