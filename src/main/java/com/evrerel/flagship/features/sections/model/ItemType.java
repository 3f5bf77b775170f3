/*
 * Gives each feed item type a constant whose toString returns the feed string. POPUP_ITEM_TYPES
 * builds its set from those strings, so items are matched on raw strings rather than on the
 * constants.
 */
package com.evrerel.flagship.features.sections.model;

/** The feed's "item_type" values that have a class of their own; toString gives the value. */
public enum ItemType {
    CHAIN("chain"),
    COLUMN("column"),
    HOMEPAGE_STORY("homepage/story"),
    STORY("story"),
    STORY_LIST_STORY("story-list/story"),
    AD_STORY_LIST("ad/story-list"),
    DYNAMIC("dynamic"),
    BREAKING_NEWS("page/breaking-news-bar"),
    LIVE_VIDEO("posttv/live-main"),
    LIVE_VIDEO_BAR("posttv/live-bar");

    private final String key;

    ItemType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
