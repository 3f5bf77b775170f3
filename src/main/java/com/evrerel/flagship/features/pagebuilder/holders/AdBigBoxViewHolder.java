/*
 * A section cell for a big box ad. bind looks for the first AdItem among a Feature's items and
 * hands it to AdView together with cellInfo.isLast, which is false when no cellInfo is set.
 * recycle clears the ad. StoryListAdViewHolder uses adItemOf too.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;

import java.util.List;

/** Cell of a big box ad: hands the feature's ad item to the ad view, which loads the ad. */
public class AdBigBoxViewHolder extends SectionLayoutView.VH {
    public final AdView adView;

    public AdBigBoxViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    /** The first ad item of a feature, or null. */
    static AdItem adItemOf(Item item) {
        // An item that is not a Feature, or a feature with no AdItem, gives null. When there are
        // several, list order picks the first.
        if (item instanceof Feature) {
            List<BaseFeatureItem> items = ((Feature) item).getItems();
            for (BaseFeatureItem featureItem : items) {
                if (featureItem instanceof AdItem) {
                    return (AdItem) featureItem;
                }
            }
        }
        return null;
    }

    @Override
    public void bind(Item item, int index) {
        AdItem adItem = adItemOf(item);
        // With no ad item, bind leaves the view untouched.
        if (adItem != null) {
            adView.bind(adItem, cellInfo != null && cellInfo.isLast, false, false);
        }
    }

    @Override
    public void recycle() {
        // Called when the cell is recycled, so the ad view lets go of its ad before it is reused.
        adView.onAdCleared();
    }
}
