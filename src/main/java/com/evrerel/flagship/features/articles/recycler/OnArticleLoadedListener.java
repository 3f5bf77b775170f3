/*
 * Callback that gives the pager index and the loaded model of a page's article.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Told when the article of a page has loaded. */
public interface OnArticleLoadedListener {
    void onArticleLoaded(int index, ArticleModel articleModel);
}
