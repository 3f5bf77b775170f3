/*
 * URL span whose clicks go through the helper's click provider when there is one.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.view.View;
import android.text.style.URLSpan;

/**
 * A link in article text: a tap goes to the screen's link handling (a link to another article
 * opens natively), or to the system when the screen handles no taps.
 */
class ArticleLinkSpan extends URLSpan {
    private final RecyclerAdapterHelper helper;

    ArticleLinkSpan(RecyclerAdapterHelper helper, String url) {
        super(url);
        this.helper = helper;
    }

    @Override
    public void onClick(View widget) {
        // A missing provider and a provider with no handler both fall back to URLSpan's own click,
        // which opens the URL with the system.
        ArticleItemsClick click = helper.clickProvider == null ? null : helper.clickProvider.getArticleItemsClick();
        if (click != null) {
            click.handleArticleLink(getURL());
        } else {
            super.onClick(widget);
        }
    }
}
