/*
 * Adds nothing to the base holder. Whatever fills the row beyond the base bind is put there from
 * outside this class.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;

/** The row of the article's audio player; the player puts itself into the row's view. */
public class GalveNorViewHolder extends ArticleContentViewHolder {
    public GalveNorViewHolder(View itemView) {
        super(itemView);
    }
}
