/*
 * Builds the body only when the Single is subscribed, then hands the body and the subscriber to
 * LATAPIConnector.send, which delivers the server's answer to that subscriber. Nothing is posted
 * before subscription, and each new subscription builds and posts the body again.
 */
package com.dorbeza.paywall.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Posts the user's topics to the topics URL: {userId, market, overwrite, topics}.
 */
class PostTopicsOnSubscribe implements Single.OnSubscribe<JSONObject> {
    /**
     * Raw list; a null list is sent as an empty "topics" array rather than failing.
     */
    private final ArrayList subscriptions;
    private final String userId;
    private final String market;
    private final boolean overwrite;
    private final Context context;
    private final String url;

    PostTopicsOnSubscribe(ArrayList subscriptions, String userId, String market, boolean overwrite, Context context, String url) {
        this.subscriptions = subscriptions;
        this.userId = userId;
        this.market = market;
        this.overwrite = overwrite;
        this.context = context;
        this.url = url;
    }

    @Override
    public void call(SingleSubscriber<? super JSONObject> subscriber) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId).put("market", market).put("overwrite", overwrite)
                    .put("topics", new JSONArray(subscriptions != null ? subscriptions : new ArrayList<>()));
        } catch (JSONException e) {
            // A JSON error ends the Single before anything is sent, and the return keeps send from
            // also reaching the subscriber.
            subscriber.onError(e);
            return;
        }
        LATAPIConnector.send(context, Request.Method.POST, url, body, subscriber);
    }
}
