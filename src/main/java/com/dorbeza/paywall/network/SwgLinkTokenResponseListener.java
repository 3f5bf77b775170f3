/*
 * Volley success callback of the link-token post. It reads "masterId" from the answer and starts
 * LATAPIManager.authenticate with it and the token that was posted; the resulting AuthResponse
 * goes to a new SwgAuthResultSubscriber.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;

import com.main.paywall.PaywallHelper;
import com.main.paywall.network.IResponseListener;
import com.washingtonpost.android.volley.Response;

import org.json.JSONObject;

import rx.CompletableSubscriber;

/**
 * With the account the link-token URL answered with, authenticates it and reports the outcome
 * (SwgAuthResultSubscriber); the link step itself is then complete.
 */
class SwgLinkTokenResponseListener implements Response.Listener<JSONObject> {
    private final Activity activity;
    private final IResponseListener listener;
    private final String token;
    private final CompletableSubscriber subscriber;

    SwgLinkTokenResponseListener(Activity activity, IResponseListener listener, String token, CompletableSubscriber subscriber) {
        this.activity = activity;
        this.listener = listener;
        this.token = token;
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(JSONObject response) {
        LATAPIManager manager = (LATAPIManager) PaywallHelper.getInstance().getAPIManager();
        // A missing "masterId" is sent to authenticate as an empty string rather than stopping the
        // flow.
        manager.authenticate(response.optString("masterId", ""), token)
                .subscribe(new SwgAuthResultSubscriber(activity, listener));
        // onCompleted follows the subscribe call and does not depend on the authentication's
        // outcome. That outcome reaches the listener only through SwgAuthResultSubscriber.
        subscriber.onCompleted();
    }
}
