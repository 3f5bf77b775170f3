/*
 * Wraps one AdViewInfo fixed at construction; it is not a ContentItem, so it never comes from the
 * parser.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.features.articles.AdViewInfo;

/** The slot of an ad placed between the body's rows. */
public class InlineAdItem {
    public final AdViewInfo adViewInfo;

    public InlineAdItem(AdViewInfo adViewInfo) {
        this.adViewInfo = adViewInfo;
    }
}
