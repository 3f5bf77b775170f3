/*
 * Holds the in-article video ad settings from the config JSON: an on/off flag, a string map of SDK
 * settings, and one string map for each slot.
 */
package com.config;

import java.util.List;
import java.util.Map;

/**
 * Teads in-article video ads part of the app config: whether they run, the SDK settings and the
 * extra parameters of each slot.
 */
public class TeadsAds {
    private boolean enabled;
    private Map<String, String> settings;
    private List<Map<String, String>> adSlotParams;

    public boolean isEnabled() {
        return enabled;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public List<Map<String, String>> getAdSlotParams() {
        return adSlotParams;
    }
}
