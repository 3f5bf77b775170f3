/*
 * The story list version of the ad cell. It finds the ad item through AdBigBoxViewHolder.adItemOf,
 * binds it with all three flags false, then asks for an ad itself. recycle clears the ad.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.Item;

/** Cell of an ad within a story list: hands the ad item to the ad view and asks for an ad. */
public class StoryListAdViewHolder extends SectionLayoutView.VH {
    public final AdView adView;

    public StoryListAdViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    @Override
    public void bind(Item item, int index) {
        AdItem adItem = AdBigBoxViewHolder.adItemOf(item);
        if (adItem != null) {
            // requestAd follows bind so the view already holds the ad item when it asks.
            adView.bind(adItem, false, false, false);
            adView.requestAd();
        }
    }

    @Override
    public void recycle() {
        adView.onAdCleared();
    }
}
