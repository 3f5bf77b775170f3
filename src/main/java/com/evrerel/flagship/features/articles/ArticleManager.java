/*
 * A cache hit answers at once with Observable.just. A miss subscribes to the content manager
 * observable, fetches the JSON, parses it on an io thread and stores the model under its url. Any
 * failure, in fetching or in parsing, ends as a null emission rather than an error, so callers
 * check for null.
 */
package com.evrerel.flagship.features.articles;

import android.util.LruCache;

import com.evrerel.flagship.features.articles.models.ArticleJsonParser;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.selrator.content.ContentManager;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Loads articles by URL through the app's content manager (network, or its cache when offline)
 * and reads them into models, off the main thread. Loaded models are kept for the next request of
 * the same URL unless it asks to bypass the cache.
 */
public class ArticleManager {
    /**
     * Counts entries: LruCache's default size for an entry is one, so up to 20 articles are kept
     * and the least recently used goes first.
     */
    private static final int CACHED_ARTICLES = 20;

    private final Observable<ContentManager> contentManager;
    private final LruCache<String, ArticleModel> articles = new LruCache<>(CACHED_ARTICLES);

    public ArticleManager(Observable<ContentManager> contentManager) {
        this.contentManager = contentManager;
    }

    /** Emits the article at url once, or null when it can not be loaded or read. */
    public Observable<ArticleModel> getArticle(final String url, boolean bypassCache) {
        // bypassCache skips only the read; the fresh model still replaces the cached one below.
        ArticleModel cached = bypassCache ? null : articles.get(url);
        if (cached != null) {
            return Observable.just(cached);
        }
        return contentManager
                .flatMap(manager -> manager.getArticle(url))
                .map(json -> {
                    try {
                        ArticleModel model = ArticleJsonParser.parse(json, url);
                        articles.put(url, model);
                        return model;
                    } catch (Exception e) {
                        // Wrapping lets the checked parse exception leave the lambda;
                        // onErrorReturn below turns it into null.
                        throw new IllegalStateException("Unreadable article " + url, e);
                    }
                })
                .onErrorReturn(e -> null)
                .subscribeOn(Schedulers.io());
    }
}
