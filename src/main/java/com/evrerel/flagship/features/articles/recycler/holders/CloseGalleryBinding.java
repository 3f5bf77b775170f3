/*
 * Pairs the close-gallery row's holder with the action that shows it. Invoking the binding only
 * runs that action and returns its result, so the pair can go wherever a Function0<Unit> is
 * expected.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * How the close-gallery row of an unfolded embedded gallery comes back into view: the row's
 * holder, and the action that shows its bar and button.
 */
public class CloseGalleryBinding implements Function0<Unit> {
    public final CloseGalleryButtonViewHolder viewHolder;
    private final Function0<Unit> show;

    public CloseGalleryBinding(CloseGalleryButtonViewHolder viewHolder, Function0<Unit> show) {
        this.viewHolder = viewHolder;
        this.show = show;
    }

    @Override
    public Unit invoke() {
        return show.invoke();
    }
}
