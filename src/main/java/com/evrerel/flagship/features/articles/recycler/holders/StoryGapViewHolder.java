/*
 * Has no bind of its own, so only the base holder and the inflated layout shape the row.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;

/** The blank row of the story gap; it shows nothing but its height. */
public class StoryGapViewHolder extends ArticleContentViewHolder {
    public StoryGapViewHolder(View itemView) {
        super(itemView);
    }
}
