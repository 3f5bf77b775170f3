/*
 * Plain holder of paywall settings, with getters only. PaywallHelper reads it for the on switch,
 * the meter rules, the access SKUs and the offer ids it sends to the API.
 */
package com.main.paywall;

import java.util.Collections;
import java.util.List;

/**
 * Paywall part of the app config: whether the paywall is on, the meter (free articles per period),
 * the store SKUs that give access or can be bought, and the subscription API's URLs and offer
 * ids.
 */
public class PaywallConfig {
    /**
     * An unset value is false, which keeps the paywall off.
     */
    private boolean turnedOn;
    /** Free metered articles per meter period. */
    private int meterLimit;
    /** Length of the meter period in days. */
    private int meterPeriodDays;
    private List<String> validSkusForAccess;
    private List<String> validSkusForPurchase;
    private String apiBaseUrl;
    private String apiBaseSubUrl;
    private String marketCode;
    private String offerPlanIds;
    private String receiptOfferId;
    private String receiptOfferGroupId;
    private String swgLinkTokenUrl;

    public boolean isTurnedOn() {
        return turnedOn;
    }

    /**
     * With the limit at 0, PaywallHelper blocks every metered article that is not already counted.
     */
    public int getMeterLimit() {
        return meterLimit;
    }

    /**
     * PaywallHelper treats 0 or less as one day.
     */
    public int getMeterPeriodDays() {
        return meterPeriodDays;
    }

    public List<String> getValidSkusForAccess() {
        // Never null: a missing list becomes an empty one, and BillingHelper then finds no SKU
        // that gives access.
        return validSkusForAccess != null ? validSkusForAccess : Collections.<String>emptyList();
    }

    public List<String> getValidSkusForPurchase() {
        return validSkusForPurchase != null ? validSkusForPurchase : Collections.<String>emptyList();
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getApiBaseSubUrl() {
        return apiBaseSubUrl;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public String getOfferPlanIds() {
        return offerPlanIds;
    }

    public String getReceiptOfferId() {
        // PaywallHelper sends this when it links this device's subscription to an account.
        return receiptOfferId;
    }

    public String getReceiptOfferGroupId() {
        // PaywallHelper sends this when it asks the API to verify this device's subscription.
        return receiptOfferGroupId;
    }

    /** URL that links a Subscribe with Google token to an account. */
    public String getSWGLinkTokenURL() {
        return swgLinkTokenUrl;
    }
}
