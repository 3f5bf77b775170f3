/*
 * Scales the page view by one factor on both axes around a top pivot. For example, at 0.9 a card
 * 1000 pixels tall draws 900 pixels tall from the same top edge.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A page of the article pager (a card that can be scaled as a whole). */
public class ScalableViewHolder extends RecyclerView.ViewHolder {
    public ScalableViewHolder(View itemView) {
        super(itemView);
    }

    /** Scales the page's card, keeping its top edge in place. */
    public void setScale(float scale) {
        itemView.setPivotY(0);
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
    }
}
