/*
 * Callback pair for a SKU details request: the details list on success, a message otherwise.
 */
package com.main.paywall;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Hears the store's answer to a request for the details of the subscriptions on sale.
 */
public interface IapResponseListener {
    void onSuccess(List<SkuDetails> details);

    void onError(String error);
}
