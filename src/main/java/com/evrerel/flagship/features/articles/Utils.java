/*
 * A static-only holder; the private constructor stops anyone from making instances.
 */
package com.evrerel.flagship.features.articles;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import rx.Subscription;

/** Helpers of the article screens. */
public final class Utils {
    private Utils() {
    }

    /** Unsubscribes each subscription that is still subscribed; nulls are skipped. */
    public static void unsubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Fits a media image to its slot: a slot with proportions (a ProportionalLayout with a ratio)
     * is filled, cropping the picture; otherwise the picture keeps its own proportions. The lead
     * media (the first item after the header) sits flush with the top of the body.
     */
    public static void adjustMediaLayout(Context context, int position, ImageView image, ViewGroup slot) {
        // A ratio of zero or below counts as no proportions. For example, a ProportionalLayout
        // with ratio 0 gets FIT_CENTER, adjusted bounds and a wrap-content height.
        boolean proportional = slot instanceof com.evrerel.view.ProportionalLayout
                && ((com.evrerel.view.ProportionalLayout) slot).getAspectRatio() > 0;
        image.setScaleType(proportional ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(!proportional);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // Params are null before the image is in a layout, and then only the scale type and bounds
        // change.
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = proportional ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            image.setLayoutParams(params);
        }
        // Positions 0 and 1 both count as the lead media; the top margin is cleared only when the
        // slot has margin params.
        if (slot.getLayoutParams() instanceof ViewGroup.MarginLayoutParams && position <= 1) {
            ((ViewGroup.MarginLayoutParams) slot.getLayoutParams()).topMargin = 0;
        }
    }
}
