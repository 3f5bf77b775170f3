/*
 * Each subscription to getPage builds a PageRequest for the subclass's URL and adds it to the
 * request queue. The request's two listeners then call the subscriber, and one answered flag per
 * subscription lets only the first answer through, success or error.
 */
package com.selrator.content;

import com.washingtonpost.android.volley.RequestQueue;
import com.washingtonpost.android.volley.Response;
import com.washingtonpost.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;

/**
 * Loads section fronts (pages) over the request queue; subclasses say where a section's page is
 * ({@link #getPageUrl(String)}).
 */
public abstract class VolleyPageFactory {

    public final RequestQueue requestQueue;

    public VolleyPageFactory(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /** The URL of the page of a section path (segment), e.g. "/sports". */
    public abstract String getPageUrl(String segment);

    /** Emits the page's JSON text once, or the request's error. */
    public Observable<String> getPage(final String segment) {
        // Nothing is sent until something subscribes, and each subscription sends its own request.
        // An answer that arrives after unsubscribing is dropped by the isUnsubscribed checks.
        return Observable.create(subscriber -> {
            // One flag per subscription, shared by both listeners, so a success and an error can't
            // both reach the subscriber.
            final AtomicBoolean answered = new AtomicBoolean(false);
            PageRequest request = new PageRequest(getPageUrl(segment),
                    json -> {
                        if (answered.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
                            // Exactly one emission followed by completion, which the
                            // toBlocking().first() calls in ContentManager.syncSections wait for.
                            subscriber.onNext(json);
                            subscriber.onCompleted();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (answered.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
                                subscriber.onError(error);
                            }
                        }
                    });
            requestQueue.add(request);
        });
    }
}
