/*
 * The art of a story as Gson reads it, with nested types for what is drawn over the art and for
 * the video behind it. The feed is the only source of the fields: objects and strings are null
 * when absent, and unknown enum strings read as null.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The art of a story: image URL, caption, placement, width, aspect ratio, overlay and video. */
public class Media implements Serializable {
    @SerializedName("url")
    private String url;
    @SerializedName("caption")
    private String caption;
    /**
     * Position and width are read separately, so either can arrive without the other.
     */
    @SerializedName("art_position")
    private ArtPosition artPosition;
    @SerializedName("art_width")
    private ArtWidth artWidth;
    /**
     * A primitive float, so an absent ratio is 0 rather than null. A ratio of 1.5 at 300dp width
     * gives a height of 300 / 1.5 = 200dp, and a 0 ratio must be checked before any such division.
     */
    @SerializedName("aspect_ratio")
    private float aspectRatio;
    @SerializedName("overlay")
    private Overlay overlay;
    @SerializedName("promo_image_url")
    private String promoImageURL;
    @SerializedName("video")
    private Video video;

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public ArtPosition getArtPosition() {
        return artPosition;
    }

    public ArtWidth getArtWidth() {
        return artWidth;
    }

    /** Width to height; 0 when the feed gives none. */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public String getPromoImageURL() {
        return promoImageURL;
    }

    public Video getVideo() {
        return video;
    }

    /** Text and icons drawn over the art, e.g. a play icon with "2:31". */
    public static class Overlay implements Serializable {
        @SerializedName("prefix_icon")
        private String prefixIcon;
        @SerializedName("suffix_icon")
        private String suffixIcon;
        @SerializedName("text")
        private String text;
        @SerializedName("secondary_text")
        private String secondaryText;
        /**
         * Applies to secondaryText and is null when absent or unknown.
         */
        @SerializedName("secondary_style")
        private OverlayStyle secondaryStyle;

        public String getPrefixIcon() {
            return prefixIcon;
        }

        public String getSuffixIcon() {
            return suffixIcon;
        }

        public String getText() {
            return text;
        }

        public String getSecondaryText() {
            return secondaryText;
        }

        public OverlayStyle getSecondaryStyle() {
            return secondaryStyle;
        }
    }

    /** The video behind the art. */
    public static class Video implements Serializable {
        @SerializedName("stream_url")
        private String streamUrl;
        /**
         * A video may carry a stream URL, a YouTube id or both, and each is read independently.
         */
        @SerializedName("youtube_id")
        private String youTubeId;

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getYouTubeId() {
            return youTubeId;
        }
    }
}
