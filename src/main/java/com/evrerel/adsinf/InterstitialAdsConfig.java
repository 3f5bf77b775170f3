/*
 * Two getter-only settings: enabled reads false and adUnitId reads null when never set.
 */
package com.evrerel.adsinf;

/**
 * Interstitial ads part of the app config: whether they run and their ad unit.
 */
public class InterstitialAdsConfig {
    private boolean enabled;
    private String adUnitId;

    public boolean getEnabled() {
        return enabled;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
