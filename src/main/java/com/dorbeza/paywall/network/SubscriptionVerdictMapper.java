/*
 * Throws a RuntimeException, which fails the Rx chain, when LATAPIConnector.errorOf finds an error
 * or the answer is not marked valid. Otherwise it builds a fresh CommonUser from the answer with
 * LATAPIConnector.userFrom.
 */
package com.dorbeza.paywall.network;

import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.model.CommonUser;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Reads the API's verdict on a store subscription: the account the subscription belongs to, with
 * the subscription's provider; a subscription the API does not accept fails the call.
 */
class SubscriptionVerdictMapper implements Func1<JSONObject, IDefaultAPIResponse> {
    private final String offer;
    private final String sku;
    private final String token;
    private final String model;

    SubscriptionVerdictMapper(String offer, String sku, String token, String model) {
        this.offer = offer;
        this.sku = sku;
        this.token = token;
        this.model = model;
    }

    @Override
    public IDefaultAPIResponse call(JSONObject json) {
        Exception error = LATAPIConnector.errorOf(json);
        // A missing "valid" counts as false, so an answer with no error and no "valid": true still
        // fails, with the sku in the message.
        if (error != null || !json.optBoolean("valid", false)) {
            throw new RuntimeException(error != null ? error.getMessage() : "Subscription " + sku + " not verified");
        }
        CommonUser user = LATAPIConnector.userFrom(json, new CommonUser());
        // A provider already set by userFrom is kept. Otherwise the answer's "provider" is used,
        // or "APPSTORE-ALL" when that key is absent.
        if (user.getSubscriptionProvider() == null) {
            user.setSubscriptionProvider(json.optString("provider", "APPSTORE-ALL"));
        }
        return user;
    }
}
