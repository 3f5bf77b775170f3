/*
 * Sharing is handed on: only a callback that is also an ArticleItemsClick shares, and any other
 * does nothing. shareSelection goes through onArticleShare, so overriding that one method changes
 * both.
 */
package com.evrerel.flagship.features.articles;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;

/** Shares an article, or a text selected in it. */
public interface ArticleShareCallback {

    /** Shares the article with text; a screen that handles article actions does it. */
    default void onArticleShare(ArticleModel articleModel, CharSequence text) {
        // Null text is passed on as an empty string.
        if (this instanceof ArticleItemsClick) {
            ((ArticleItemsClick) this).shareArticle(articleModel, text == null ? "" : text);
        }
    }

    /** Shares the text selected in the article. */
    default void shareSelection(ArticleModel articleModel, String selection) {
        onArticleShare(articleModel, selection);
    }
}
