/*
 * Both callbacks pass the article to UserArticleStatusStore.recordRead, so opening and leaving an
 * article are recorded the same way. The class keeps no state of its own.
 */
package com.evrerel.flagship.features.articles.tracking;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.mypost.UserArticleStatusStore;

/**
 * Keeps the reader's reading history: each article viewed goes to the top of the history, and
 * again when the reader leaves it.
 */
public class SimpleArticleTracker implements ArticleTracker {

    @Override
    public void trackArticle(ArticleModel article) {
        UserArticleStatusStore.recordRead(article);
    }

    @Override
    public void trackArticleExit(ArticleModel article) {
        UserArticleStatusStore.recordRead(article);
    }
}
