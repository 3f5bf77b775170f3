/*
 * Holds one sponsored section parsed from the config JSON: an on/off flag, the section name to
 * match, and the sponsor's name and logo URL.
 */
package com.config;

/**
 * A sponsored section: articles of the section carry the sponsor's name and logo.
 */
public class SponsoredByConfig {
    /**
     * False when absent, so sponsorship is off by default.
     */
    private boolean enabled;
    private String section;
    private String sponsorName;
    private String imageUrl;

    public boolean isEnabled() {
        return enabled;
    }

    /** The sponsored section's name; an article's section matches when it contains it. */
    public String getSection() {
        return section;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
