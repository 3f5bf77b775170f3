/*
 * Contract of an ad cell. getView gives the view to place, and bind passes the item and its
 * position flags to loadAd unless a view overrides bind. loadAd, requestAd and onAdCleared do
 * nothing unless a view overrides them.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.View;

import com.evrerel.flagship.features.sections.model.BaseFeatureItem;

/**
 * An ad cell's view. bind hands it the ad item (with its place in the stream) and by default loads
 * the ad; requestAd asks for a new ad; onAdCleared releases the shown one.
 */
public interface AdView {
    View getView();

    void setAdViewListener(AdViewListener listener);

    /**
     * By default this only forwards to loadAd with the same arguments, so a view that overrides
     * bind without calling loadAd never runs it.
     */
    default void bind(BaseFeatureItem item, boolean isLastInStream, boolean isOnlyItem, boolean hasCommentsCount) {
        loadAd(item, isLastInStream, isOnlyItem, hasCommentsCount);
    }

    /** Loads the ad for the item; views that load in bind or requestAd keep this as is. */
    default void loadAd(BaseFeatureItem item, boolean isLastInStream, boolean isOnlyItem, boolean hasCommentsCount) {
    }

    /** Asks for a new ad; views that load in bind keep this as is. */
    default void requestAd() {
    }

    /** Releases the shown ad; views that hold nothing keep this as is. */
    default void onAdCleared() {
    }
}
