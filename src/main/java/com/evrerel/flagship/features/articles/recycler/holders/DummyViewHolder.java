/*
 * Binds nothing, so the row shows only what its inflated layout already holds.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A page that only shows its layout (the error page). */
public class DummyViewHolder extends RecyclerView.ViewHolder {
    public DummyViewHolder(View itemView) {
        super(itemView);
    }
}
