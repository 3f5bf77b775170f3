/*
 * Delivers a loaded article's JSON to the waiting subscriber and then completes it. Only the call
 * that flips the flag from false to true does this, and only while the subscriber is still
 * subscribed. So the subscriber sees at most one onNext, followed by onCompleted.
 */
package com.selrator.content;

import com.washingtonpost.android.volley.Response;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

/**
 * Hands a loaded article's JSON to its subscriber and completes it, once (the flag tells that the
 * request has answered).
 */
class ArticleResponseListener implements Response.Listener<String> {
    private final AtomicBoolean answered;
    private final Subscriber subscriber;

    ArticleResponseListener(AtomicBoolean answered, Subscriber subscriber) {
        this.answered = answered;
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(String json) {
        if (answered.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
            subscriber.onNext(json);
            subscriber.onCompleted();
        }
    }
}
