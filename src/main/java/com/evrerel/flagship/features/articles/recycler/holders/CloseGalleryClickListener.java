/*
 * Looks up the adapter through the holder's content view when the click happens, not when the
 * listener is built, so it always uses the page's current adapter and helper. The close request
 * goes to the helper's gallery click listener along with the gallery parent.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;

/** The gallery bar's close button: folds the unfolded embedded gallery back. */
class CloseGalleryClickListener implements View.OnClickListener {
    private final ArticleBodyViewHolder holder;

    CloseGalleryClickListener(ArticleBodyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ArticleContentRecyclerAdapter adapter = holder.contentView.contentAdapter;
        RecyclerAdapterHelper helper = adapter == null ? null : adapter.getHelper();
        // If the adapter, helper, gallery parent or listener is missing, the tap does nothing and
        // the bar keeps its state.
        if (helper != null && helper.galleryParent != null && helper.galleryClickListener != null) {
            helper.galleryClickListener.onCloseGalleryClick(helper.galleryParent);
            if (holder.galleryBar != null) {
                holder.galleryBar.setVisibility(View.GONE);
            }
        }
    }
}
