/*
 * Volley error callback of the link-token post that SwgLinkTokenOnSubscribe sends. It shows a
 * failure toast on the Activity, logs the error's message, and ends the Completable that started
 * the post with onError, passing the VolleyError itself.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.washingtonpost.android.volley.Response;
import com.washingtonpost.android.volley.VolleyError;

import rx.CompletableSubscriber;

/**
 * Turns a Volley error into a toast and a Completable error so the subscriber chain sees the
 * failure.
 */
class SwgLinkTokenErrorListener implements Response.ErrorListener {
    public final Activity activity;
    public final CompletableSubscriber subscriber;

    public SwgLinkTokenErrorListener(Activity activity, CompletableSubscriber completableSubscriber) {
        this.activity = activity;
        this.subscriber = completableSubscriber;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(this.activity, this.activity.getString(R.string.app_name) + " account configuration failed", Toast.LENGTH_LONG).show();
        Log.i("zl9", "onErrorResponse " + volleyError.getMessage());
        // SwgLinkTokenResponseListener completes the Completable only when a response arrives, so
        // this call is its only end when the post fails.
        this.subscriber.onError(volleyError);
    }
}
