/*
 * Carries one article ad slot's data from the article screen to AdBigBoxView, which uses the
 * position to pick sizes and the URL, targeting and suffix to build the request.
 */
package com.selrator.ads.articles;

import com.evrerel.flagship.features.articles.AdViewInfo;

import java.util.HashMap;

/**
 * An ad slot of an article: its position among the article's ads (which picks its sizes and
 * path), its type (1 for the ad closing the article), the article it is about and its targeting.
 */
public class AdViewInfoImpl implements AdViewInfo {
    public final int position;
    public final int type;
    public final String contentUrl;
    public final String pageTitle;
    /**
     * A raw map; AdBigBoxView turns each key and value into a string for targeting.
     */
    public final HashMap customParams;
    /**
     * Left null by the constructor and set afterwards. AdBigBoxView appends it directly to the ad
     * unit, and null means the plain unit.
     */
    public String adUnitSuffix;

    public AdViewInfoImpl(int position, int type, String contentUrl, String pageTitle, HashMap customParams) {
        this.position = position;
        this.type = type;
        this.contentUrl = contentUrl;
        this.pageTitle = pageTitle;
        this.customParams = customParams;
    }

    @Override
    public int getType() {
        return type;
    }
}
