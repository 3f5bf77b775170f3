/*
 * A read-only holder of the ads settings, with getters and no setters. The per-slot lists have the
 * shape that AdsUtil.getAdSizes and getDfpPath read by slot position. The two size getters turn a
 * missing list into an empty one, but the other list and map getters return null when nothing was
 * set. Every getter returns the field itself, so a caller that changes a returned list or map
 * changes this config.
 */
package com.evrerel.adsinf;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ads part of the app config (banner ads on section fronts and in articles, the footer ad): the ad
 * unit, the sizes per slot, the position of each slot, the targeting parameters and the rules for
 * placing ads between article paragraphs.
 */
public class AdsConfig {
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean enabled;
    private String adUnitId;
    /**
     * A boxed Boolean, unlike enabled: it is null when never set, and unboxing the getter's result
     * straight into a boolean then throws a NullPointerException.
     */
    private Boolean enableInlineFooterAdInArticles;
    /**
     * These three ints are 0 when never set.
     */
    private int maxNumberOfAdsPerArticle;
    private int minTextParagraphsForFirstAd;
    private int minTextParagraphsBetweenAds;
    /** Sizes allowed in each slot, by slot index. */
    private List<List<AdDimension>> sectionFrontsAdSizes;
    /**
     * The same per-slot shape as sectionFrontsAdSizes, for slots inside articles.
     */
    private List<List<AdDimension>> articlesAdSizes;
    /**
     * Maps a slot index to its ad position; getDfpPath reuses the last mapping for indexes past
     * the end.
     */
    private List<PositionsMappings> positionsMappings;
    /**
     * Key-value parameters common to every ad request; the next two maps hold those for section
     * fronts and for articles.
     */
    private Map<String, String> defaultCommonAdParams;
    private Map<String, String> defaultSectionsAdParams;
    private Map<String, String> defaultArticlesAdParams;
    /** Extra parameters of each slot, by slot index. */
    private List<Map<String, String>> defaultSectionsAdSlotParams;
    /**
     * Per-slot parameters for article slots, by slot index like the section ones above.
     */
    private List<Map<String, String>> defaultArticlesAdSlotParams;

    public boolean getEnabled() {
        return enabled;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Boolean getEnableInlineFooterAdInArticles() {
        return enableInlineFooterAdInArticles;
    }

    public int getMaxNumberOfAdsPerArticle() {
        return maxNumberOfAdsPerArticle;
    }

    public int getMinTextParagraphsForFirstAd() {
        return minTextParagraphsForFirstAd;
    }

    public int getMinTextParagraphsBetweenAds() {
        return minTextParagraphsBetweenAds;
    }

    public List<List<AdDimension>> getSectionFrontsAdSizes() {
        // A null list becomes empty, so AdsUtil.getAdSizes returns null and hasAdSize returns
        // false for every position.
        return sectionFrontsAdSizes != null ? sectionFrontsAdSizes : Collections.<List<AdDimension>>emptyList();
    }

    public List<List<AdDimension>> getArticlesAdSizes() {
        return articlesAdSizes != null ? articlesAdSizes : Collections.<List<AdDimension>>emptyList();
    }

    public List<PositionsMappings> getPositionsMappings() {
        // Unlike the size getters, this returns null when no mappings are set; AdsUtil.getDfpPath
        // accepts that.
        return positionsMappings;
    }

    public Map<String, String> getDefaultCommonAdParams() {
        return defaultCommonAdParams;
    }

    public Map<String, String> getDefaultSectionsAdParams() {
        return defaultSectionsAdParams;
    }

    public Map<String, String> getDefaultArticlesAdParams() {
        return defaultArticlesAdParams;
    }

    public List<Map<String, String>> getDefaultSectionsAdSlotParams() {
        return defaultSectionsAdSlotParams;
    }

    public List<Map<String, String>> getDefaultArticlesAdSlotParams() {
        return defaultArticlesAdSlotParams;
    }
}
