/*
 * Item decoration giving every pager card the same insets, horizontalPadding left and right and
 * verticalPadding top and bottom, so neighbouring cards end up twice horizontalPadding apart.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Spaces the article cards of the pager: horizontalPadding on each side, verticalPadding above and below. */
public class CardItemPaddingDecoration extends RecyclerView.ItemDecoration {
    public int horizontalPadding;
    public int verticalPadding;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
}
