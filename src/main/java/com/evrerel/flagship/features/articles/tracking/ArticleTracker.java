package com.evrerel.flagship.features.articles.tracking;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Records the articles the reader views. */
public interface ArticleTracker {
    /** The reader turned to article. */
    void trackArticle(ArticleModel article);

    /** The reader left article (closed the screen on it). */
    void trackArticleExit(ArticleModel article);
}
