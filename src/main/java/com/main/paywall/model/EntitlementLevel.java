package com.main.paywall.model;

/**
 * The level of access the subscription service grants the reader, with the text the settings
 * screen shows for it.
 */
public enum EntitlementLevel {
    UNKNOWN_ENTITLEMENT_LEVEL("No active subscription"),
    PLAY_STORE("Google Play subscription");

    public final String description;

    EntitlementLevel(String description) {
        this.description = description;
    }
}
