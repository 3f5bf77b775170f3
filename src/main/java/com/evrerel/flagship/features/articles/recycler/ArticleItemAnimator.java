/*
 * Item animator for an article body that also supplies a drawing-order callback for the
 * RecyclerView; the callback reverses the order of the children only while an animation runs.
 */
package com.evrerel.flagship.features.articles.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates the rows of an article's body as an embedded gallery unfolds or folds: while it runs,
 * rows are drawn bottom first, so the unfolding photos slide out from under the ones above them.
 */
public class ArticleItemAnimator extends DefaultItemAnimator {
    public final RecyclerView recyclerView;
    public final GalleryHelper galleryHelper;

    public final RecyclerView.ChildDrawingOrderCallback childDrawingOrderCallback =
            new RecyclerView.ChildDrawingOrderCallback() {
                @Override
                public int onGetChildDrawingOrder(int childCount, int i) {
                    // Example: with 4 children, pass 0 draws child 3 while animating and child 0
                    // otherwise, so upper rows end up drawn over lower ones during the animation.
                    return isRunning() ? childCount - 1 - i : i;
                }
            };

    public ArticleItemAnimator(RecyclerView recyclerView, GalleryHelper galleryHelper) {
        this.recyclerView = recyclerView;
        this.galleryHelper = galleryHelper;
    }
}
