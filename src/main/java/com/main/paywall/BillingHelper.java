/*
 * Reads the subscription that DataHelper caches and counts it as access only when its SKU is in
 * the list given at construction.
 */
package com.main.paywall;

import com.main.paywall.database.DataHelper;
import com.main.paywall.model.Subscription;

import java.util.List;

/**
 * The store subscription bought on this device, as the paywall last saw it from the billing
 * library (kept in the paywall database).
 */
public class BillingHelper {
    private final List<String> validSkusForAccess;

    public BillingHelper(List<String> validSkusForAccess) {
        this.validSkusForAccess = validSkusForAccess;
    }

    /** The subscription kept on this device, or null. */
    public Subscription getCachedSubscription() {
        return DataHelper.getCachedSubscription();
    }

    /** Whether this device holds a subscription to a SKU that gives access. */
    public boolean isSubscriptionActive() {
        Subscription subscription = getCachedSubscription();
        // A null list or no cached subscription means no access; with the list ["monthly"], a
        // cached "yearly" SKU gives false.
        return subscription != null && validSkusForAccess != null
                && validSkusForAccess.contains(subscription.getSku());
    }
}
