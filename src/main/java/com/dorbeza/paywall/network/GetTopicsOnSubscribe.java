/*
 * Each subscription sends a GET to the given URL as it stands, with no API base prepended, through
 * LATAPIConnector.send. The subscriber gets the parsed object or the request's error.
 */
package com.dorbeza.paywall.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Gets the user's saved topics from the topics URL.
 */
class GetTopicsOnSubscribe implements Single.OnSubscribe<JSONObject> {
    private final Context context;
    private final String url;

    GetTopicsOnSubscribe(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void call(SingleSubscriber<? super JSONObject> subscriber) {
        LATAPIConnector.send(context, Request.Method.GET, url, null, subscriber);
    }
}
