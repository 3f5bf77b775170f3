/*
 * Base row of an article body that keeps what it was last bound to; subclasses extend bind and
 * unbind, and by default recycle just runs unbind.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of an article's body. bind shows a body item; the bound item is kept in item (subclasses
 * also keep it as boundItem or textBlockInfo). unbind and recycle let go of what a row holds when it
 * leaves the screen or is released.
 */
public class ArticleContentViewHolder extends RecyclerView.ViewHolder {
    public Object item;
    public Object boundItem;
    public Object textBlockInfo;

    public ArticleContentViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        // Only item is recorded here; boundItem and textBlockInfo are left for subclasses to fill.
        this.item = item;
    }

    /** Shows item in the given web view, which the row takes over. */
    public void rebind(Object item, RecyclerAdapterHelper helper, WebView webView) {
        // The base version rebinds at the row's current adapter position; webView only matters to
        // subclasses that override this.
        bind(item, getAdapterPosition(), helper);
    }

    /** The row left the screen. */
    public void unbind() {
    }

    /** The row's content is released. */
    public void recycle() {
        unbind();
    }
}
