/*
 * Runs on subscription: it builds a body holding only the token and posts it with
 * LATAPIConnector.send to the "subscriptions/verify" path that LATAPIConnector.apiUrl resolves for
 * the context. send then hands the answer to the subscriber.
 */
package com.dorbeza.paywall.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Asks the API to verify a store subscription: POST subscriptions/verify {token}.
 */
class VerifySubscriptionOnSubscribe implements Single.OnSubscribe<JSONObject> {
    private final String token;
    private final Context context;

    VerifySubscriptionOnSubscribe(String token, Context context) {
        this.token = token;
        this.context = context;
    }

    @Override
    public void call(SingleSubscriber<? super JSONObject> subscriber) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
        } catch (JSONException e) {
            // A failed put ends the Single with that error, and nothing is posted.
            subscriber.onError(e);
            return;
        }
        LATAPIConnector.send(context, Request.Method.POST, LATAPIConnector.apiUrl(context, "subscriptions/verify"), body, subscriber);
    }
}
