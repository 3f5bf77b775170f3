/*
 * Holds two ad placement flags fixed at construction, and derives the id that ad requests use to
 * name an article.
 */
package com.selrator.ads;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/**
 * How the app places ads: whether articles start with an ad, and whether ads show even when no
 * configured size fits the screen.
 */
public class AdInfo {
    private final boolean topAdEnabled;
    private final boolean alwaysShowAds;

    public AdInfo(boolean topAdEnabled, boolean alwaysShowAds) {
        this.topAdEnabled = topAdEnabled;
        this.alwaysShowAds = alwaysShowAds;
    }

    public boolean isTopAdEnabled() {
        return topAdEnabled;
    }

    public boolean alwaysShowAds() {
        return alwaysShowAds;
    }

    /** What ad requests name the article by: its content id, else the path of its URL. */
    public String getContentId(ArticleModel article) {
        // articleId wins whenever it is non-null. Otherwise the URL's path is used, dropping host
        // and query, so a content URL with path /news/a.html and query ?x=1 gives /news/a.html.
        // With no URL the result is null.
        if (article.articleId != null) {
            return article.articleId;
        }
        String url = article.getContentUrl();
        return url == null ? null : android.net.Uri.parse(url).getPath();
    }
}
