/*
 * A plain holder whose public fields its users set directly. Both getters read slideshow, so they
 * return null until the article has loaded; liveBlog can be set without it.
 */
package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;

/**
 * One page of the article pager: the URL that identifies the article and, once loaded, its model
 * (slideshow). liveBlog is the page's live blog when it is known without its article.
 */
public class ArticleData {
    public String articleId;
    public ArticleModel slideshow;
    public LiveBlogModel liveBlog;

    /** The loaded article, or null while loading. */
    public ArticleModel getModel() {
        return slideshow;
    }

    /** The loaded article's headline, or null. */
    public String getTitle() {
        return slideshow == null ? null : slideshow.title;
    }
}
