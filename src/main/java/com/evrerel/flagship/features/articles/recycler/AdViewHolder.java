/*
 * Wraps an AdView as a body row: bind passes an InlineAdItem's ad info to it and then calls
 * onShow, and recycle releases it.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.models.InlineAdItem;

/** A row showing an inline ad; binding it loads the ad of its slot. */
public class AdViewHolder extends ArticleContentViewHolder {
    public final AdView adView;

    public AdViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        // The base bind records the item first, so it is kept even when it is not an InlineAdItem.
        super.bind(item, position, helper);
        if (item instanceof InlineAdItem) {
            adView.bindAdInfo(((InlineAdItem) item).adViewInfo);
            adView.onShow();
        }
    }

    @Override
    public void recycle() {
        adView.release();
    }
}
