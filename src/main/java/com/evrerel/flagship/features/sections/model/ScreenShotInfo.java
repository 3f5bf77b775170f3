/*
 * Models a live-image item as Gson reads it: an array of pages, each with its own tab text, image
 * URLs and image size, plus a type string that decides whether the headline shows.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The pages of a live-image item; each page stacks one or more refreshing images. */
public class ScreenShotInfo implements Serializable {
    /**
     * Arrays are returned exactly as parsed, so a missing key gives null, not an empty array.
     */
    @SerializedName("screenshots")
    private ScreenShots[] screenshots;
    @SerializedName("screenshot_type")
    private String screenshotType;

    public ScreenShots[] getScreenshots() {
        return screenshots;
    }

    /** "screenshot-and-headline" shows the item's headline above the pages. */
    public String getScreenshotType() {
        return screenshotType;
    }

    /** One page: its tab text, its image URLs and the size of its images. */
    public static class ScreenShots implements Serializable {
        @SerializedName("text")
        private String text;
        @SerializedName("image_urls")
        private String[] imageURLS;
        /**
         * Width and height are ints, so a page the feed gives no size reads as 0 by 0, not null.
         */
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;

        public String getText() {
            return text;
        }

        public String[] getImageURLS() {
            return imageURLS;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
