/*
 * Web view client for article-card embeds that hands navigations the user tapped to the context's
 * ArticleItemsClick and cancels them in the web view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;

/**
 * The web view of a card embedding another of the site's articles: it fits its height to the card,
 * and a tap on a link opens that link through the article screen (a site article opens natively).
 */
public class ArticleCardEmbedWebViewClient extends EmbedWebViewClient {

    public ArticleCardEmbedWebViewClient(WebContentViewHolder holder) {
        super(null, holder);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Context context = holder.itemView.getContext();
        // Only loads started by a gesture are taken over; script or redirect loads, or a context
        // that is not an ArticleItemsClick, return false and load in the web view.
        if (request.hasGesture() && context instanceof ArticleItemsClick) {
            ((ArticleItemsClick) context).handleArticleLink(request.getUrl().toString());
            return true;
        }
        return false;
    }
}
