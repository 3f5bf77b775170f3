/*
 * Fetches one article's body as a string through the shared volley-based factory. getArticle
 * returns a cold Observable: nothing is sent until it is subscribed, and each subscription builds
 * and queues its own request.
 */
package com.dorbeza.content;

import android.content.Context;

import com.selrator.content.ArticleRequest;
import com.selrator.content.VolleyArticleFactory;
import com.washingtonpost.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;

/**
 * Loads this app's articles from the article service the app config names (see
 * VolleyArticleFactory.createArticleRequest for how an article URL becomes a service request).
 */
public class LatArticleFactory extends VolleyArticleFactory {

    public final Context context;

    public LatArticleFactory(Context context, RequestQueue requestQueue) {
        super(requestQueue);
        this.context = context;
    }

    @Override
    public Observable<String> getArticle(final String url) {
        return Observable.create(subscriber -> {
            // The request gets the subscriber to emit to, plus a new AtomicBoolean of its own that
            // no other request shares.
            ArticleRequest request = createArticleRequest(subscriber, new AtomicBoolean(false), url, false, false);
            requestQueue.add(request);
        });
    }
}
