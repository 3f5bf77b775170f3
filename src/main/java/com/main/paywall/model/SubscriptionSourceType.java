package com.main.paywall.model;

/**
 * Where the reader's subscription was bought, as the subscription service stores it.
 */
public enum SubscriptionSourceType {
    UNKNOWN("unknown");

    public final String source;

    SubscriptionSourceType(String source) {
        this.source = source;
    }
}
