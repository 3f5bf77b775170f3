/*
 * Runs when the Completable is subscribed: it wraps the token in a JSON body and posts it to the
 * link-token URL with LATAPIConnector.send. Volley gets a response listener and an error listener
 * that both hold the subscriber. Apart from a JSON error here, the Completable ends only through
 * those listeners, not in this method.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;

import com.android.volley.Request;
import com.main.paywall.network.IResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Completable;
import rx.CompletableSubscriber;

/**
 * Links a Subscribe with Google sign-in to an account: posts the Google token to the link-token
 * URL, then authenticates the account it answers with (see SwgLinkTokenResponseListener).
 */
class SwgLinkTokenOnSubscribe implements Completable.OnSubscribe {
    private final Activity activity;
    private final String linkTokenUrl;
    private final IResponseListener listener;
    /**
     * The same token is sent in the body and later passed to LATAPIManager.authenticate by
     * SwgLinkTokenResponseListener.
     */
    private final String token;

    SwgLinkTokenOnSubscribe(Activity activity, String linkTokenUrl, IResponseListener listener, String token) {
        this.activity = activity;
        this.linkTokenUrl = linkTokenUrl;
        this.listener = listener;
        this.token = token;
    }

    @Override
    public void call(CompletableSubscriber subscriber) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
        } catch (JSONException e) {
            subscriber.onError(e);
            return;
        }
        LATAPIConnector.send(activity, Request.Method.POST, linkTokenUrl, body,
                new SwgLinkTokenResponseListener(activity, listener, token, subscriber),
                new SwgLinkTokenErrorListener(activity, subscriber));
    }
}
