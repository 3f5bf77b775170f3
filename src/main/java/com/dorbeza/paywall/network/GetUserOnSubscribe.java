/*
 * Each subscription sends a GET to apiUrl(context, "user"). An "error" field in the answer is not
 * checked here; it is passed on as a normal result.
 */
package com.dorbeza.paywall.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Gets the profile of the session's user: GET user.
 */
class GetUserOnSubscribe implements Single.OnSubscribe<JSONObject> {
    private final Context context;

    GetUserOnSubscribe(Context context) {
        this.context = context;
    }

    @Override
    public void call(SingleSubscriber<? super JSONObject> subscriber) {
        LATAPIConnector.send(context, Request.Method.GET, LATAPIConnector.apiUrl(context, "user"), null, subscriber);
    }
}
