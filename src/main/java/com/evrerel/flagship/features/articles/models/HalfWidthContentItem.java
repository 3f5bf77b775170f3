/*
 * Pairs a media object with a view type, both fixed at construction, and with text that can be set
 * later. The two subclasses add nothing but their kind, so callers can tell images from videos by
 * class.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * Side media with the text that flows beside it: item is the media, text the paragraphs merged
 * next to it, viewType the row type that shows them.
 */
public abstract class HalfWidthContentItem {
    public final Object item;
    public final int viewType;
    /**
     * Not final, unlike item and viewType, so merged paragraphs can be assigned after
     * construction; it is null until then.
     */
    public CharSequence text;

    public HalfWidthContentItem(Object item, int viewType) {
        this.item = item;
        this.viewType = viewType;
    }

    /** An image beside the text. */
    public static class Media extends HalfWidthContentItem {
        public Media(Object item, int viewType) {
            super(item, viewType);
        }
    }

    /** A video beside the text. */
    public static class PlayableMedia extends HalfWidthContentItem {
        public PlayableMedia(Object item, int viewType) {
            super(item, viewType);
        }
    }
}
