/*
 * Default methods that let a screen answer the pager's questions by checking its own type.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;

import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.articles.ArticlesListener;

/** Gives the article pages who handles taps in them and whether the device is online. */
public interface ArticleItemsClickProvider {

    /** The screen's handler of taps: its items click, or the screen itself. */
    default ArticleItemsClick getArticleItemsClick() {
        // An ArticlesListener wins even when the object is also an ArticleItemsClick; an object
        // that is neither gives null, which ArticleLinkSpan treats as having no handler.
        if (this instanceof ArticlesListener) {
            return ((ArticlesListener) this).getItemsClick();
        }
        return this instanceof ArticleItemsClick ? (ArticleItemsClick) this : null;
    }

    default boolean isConnected() {
        // An implementer that is not a Context is treated as online; only a Context can ask
        // ReachabilityUtil.
        return !(this instanceof Context) || ReachabilityUtil.isNetworkAvailable((Context) this);
    }

    /** Whether an article's card widens to the full screen width as the reader scrolls into it. */
    default boolean shouldScaleOnScroll() {
        return true;
    }
}
