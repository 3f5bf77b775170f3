/*
 * Passes visibility changes on to the page holder's gallery bar. Visible shows the bar, hidden
 * removes it from layout, and a page without a bar ignores both.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.GalleryBarVisibilityListener;

/** Shows the page's gallery bar while an unfolded embedded gallery is on screen. */
class ToggleGalleryBarListener implements GalleryBarVisibilityListener {
    private final ArticleBodyViewHolder holder;

    ToggleGalleryBarListener(ArticleBodyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (holder.galleryBar != null) {
            holder.galleryBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
