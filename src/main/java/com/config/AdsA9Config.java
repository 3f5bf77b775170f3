/*
 * Holds ad-bidding settings parsed from the config JSON. The fields have no setters, so an absent
 * key leaves false, 0 or null. isEnabled, shouldUseA9 and isA9Disabled all read the same enabled
 * flag, the last one negated. getSlotUuid finds a slot id in the slot list by place and size.
 */
package com.config;

import java.util.List;
import java.util.Locale;

/**
 * Amazon A9 (Transparent Ad Marketplace) part of the app config: whether A9 bids are requested,
 * the app key, test/sample and debug modes, the slot ids per place and size, and how often gallery
 * ads are shown.
 */
public class AdsA9Config {
    private boolean enabled;
    private String appKey;
    private boolean testMode;
    private boolean sampleMode;
    private boolean debugEnabled;
    private int galleryAdInterval;
    private boolean galleryAdShownOnce;
    /**
     * The list is searched in order, so when two entries share place and size, the first one's id
     * wins.
     */
    private List<Slot> slots;

    /** One slot id: the place, the ad size and the id that A9 knows the slot by. */
    public static class Slot {
        private String type;
        private int width;
        private int height;
        private String uuid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean shouldUseA9() {
        return enabled;
    }

    public boolean isA9Disabled() {
        return !enabled;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /** Whether bids are requested in the ad network's sample mode. */
    public boolean isSampleMode() {
        return sampleMode;
    }

    /** Same as {@link #isSampleMode()}. */
    public boolean getSetting() {
        return sampleMode;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /** Number of gallery photos between two gallery ads. */
    public int getGalleryAdInterval() {
        return galleryAdInterval;
    }

    /** Whether a gallery shows its ad only once. */
    public boolean isGalleryAdShownOnce() {
        return galleryAdShownOnce;
    }

    /**
     * The slot id configured for the place and size, or null when there is none.
     */
    public String getSlotUuid(AdsA9SlotUUIDType type, int width, int height) {
        if (slots == null || type == null) {
            return null;
        }
        // The enum name is lower-cased and then compared ignoring case, so ARTICLE matches a slot
        // type of "article" or "Article". A slot whose type is null never matches.
        String typeName = type.name().toLowerCase(Locale.ROOT);
        for (Slot slot : slots) {
            // Example: getSlotUuid(ARTICLE, 300, 250) returns the id of the first article slot
            // that is 300 wide and 250 high. A 320 by 50 request gives null unless such a slot
            // exists.
            if (typeName.equalsIgnoreCase(slot.type) && slot.width == width && slot.height == height) {
                return slot.uuid;
            }
        }
        return null;
    }
}
