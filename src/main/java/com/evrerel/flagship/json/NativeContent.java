/*
 * Holds a native article's metadata in public fields. The collection fields and trackingInfo start
 * non-null, while the other fields may be null. Getters fill gaps from related fields: the page
 * title from the headline, the content and share URLs from the canonical URL, and the
 * last-modified date from the published date. The one-letter methods return a field or a getter's
 * result directly, so f follows the content URL fallback.
 */
package com.evrerel.flagship.json;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata of a native article as the article service describes it: ids, URLs, titles,
 * section, authors, dates, tracking and ad targeting.
 */
public class NativeContent {
    public String contentId;
    public String guid;
    public String title;
    public String pageTitle;
    public String canonicalUrl;
    public String contentUrl;
    public String shareUrl;
    public String sectionId;
    public String section;
    /**
     * Starts empty, not null, so loops over bylines need no null check.
     */
    public List<String> bylines = new ArrayList<>();
    public Date published;
    public Date lastModified;
    public TrackingInfo trackingInfo = new TrackingInfo();
    public AdsAdditionalProperties adsAdditionalProperties;
    public Map<String, String> adTargeting = new LinkedHashMap<>();
    /**
     * Unlike trackingInfo, authorInfo starts null, so getAuthorInfo callers must check it.
     */
    public AuthorInfo authorInfo;

    /** The article's authors. */
    public static class AuthorInfo {
        public List<String> authorNames = new ArrayList<>();

        /** The first author, or null. */
        public String getAuthor() {
            // An empty list gives null instead of throwing on get.
            return authorNames.isEmpty() ? null : authorNames.get(0);
        }

        public List<String> getAuthorNames() {
            return authorNames;
        }
    }

    public String getContentId() {
        return contentId;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    /** The title for ads and analytics; the headline when the article has none of its own. */
    public String getPageTitle() {
        // With pageTitle null and title "X", this returns "X"; if both are null, it returns null.
        return pageTitle != null ? pageTitle : title;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    /** Where the article's web page is; its canonical URL unless the service names another. */
    public String getContentUrl() {
        return contentUrl != null ? contentUrl : canonicalUrl;
    }

    /** The URL to share; the canonical URL unless the service names another. */
    public String getShareUrl() {
        return shareUrl != null ? shareUrl : canonicalUrl;
    }

    public String getSectionId() {
        return sectionId;
    }

    public Date getLastModified() {
        // An article never modified falls back to its publication date; if both dates are missing,
        // this returns null.
        return lastModified != null ? lastModified : published;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public AdsAdditionalProperties getAdsAdditionalProperties() {
        return adsAdditionalProperties;
    }

    public Map<String, String> getAdTargeting() {
        return adTargeting;
    }

    public AuthorInfo getAuthorInfo() {
        return authorInfo;
    }

    /** The bylines (author names). */
    public List<String> e() {
        return bylines;
    }

    /** The article's URL, which also identifies it to the paywall meter. */
    public String f() {
        return getContentUrl();
    }

    /** Tracking data: its attributes and tags. */
    public TrackingInfo k() {
        // Returns the same object as getTrackingInfo, so changes through either one are shared.
        return trackingInfo;
    }

    /** The dateline: when the article was published. */
    public Date l() {
        // Unlike getLastModified, this returns the published date with no fallback.
        return published;
    }

    /** The section name. */
    public String n() {
        return section;
    }
}
