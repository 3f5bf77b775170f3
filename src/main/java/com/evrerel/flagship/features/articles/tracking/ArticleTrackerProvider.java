/*
 * Unless an implementation overrides getArticleTracker, it builds a new tracker on every call.
 */
package com.evrerel.flagship.features.articles.tracking;

/** A screen that tracks the articles it shows. */
public interface ArticleTrackerProvider {
    ArticleTracker createArticleTracker();

    default ArticleTracker getArticleTracker() {
        return createArticleTracker();
    }
}
