/*
 * Base type of every item the parser returns. belowGap is false by default, and items sets it from
 * the JSON's "belowGap".
 */
package com.evrerel.flagship.features.articles.models;

/**
 * One element of an article's body as read from the article JSON. Items after the story gap (the
 * break the body shows between its lead and the rest) are marked belowGap.
 */
public class ContentItem {
    public boolean belowGap;

    public boolean isBelowGap() {
        return belowGap;
    }
}
