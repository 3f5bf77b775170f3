/*
 * Passes a failed article request on to its subscriber as an error. The AtomicBoolean flips from
 * false to true only once, so at most one answer from any holder of the same flag reaches the
 * subscriber, and an unsubscribed subscriber gets nothing.
 */
package com.selrator.content;

import com.washingtonpost.android.volley.Response;
import com.washingtonpost.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

/**
 * Hands a failed article request to its subscriber, once (the flag tells that the request has
 * answered).
 */
class ArticleErrorListener implements Response.ErrorListener {
    private final AtomicBoolean answered;
    private final Subscriber subscriber;

    ArticleErrorListener(AtomicBoolean answered, Subscriber subscriber) {
        this.answered = answered;
        this.subscriber = subscriber;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (answered.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
            subscriber.onError(error);
        }
    }
}
