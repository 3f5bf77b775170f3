/*
 * Turns a tap on a row's view into a position report for the adapter's clickListener.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.view.View;

/** A tap on a row of the list: reports the row's position (kept in its tag) to the list's listener. */
class ArticleRowClickListener implements View.OnClickListener {
    private final UserArticleStatusAdapter adapter;
    private final UserArticleStatusAdapter.ArticleActivityHolder holder;

    ArticleRowClickListener(UserArticleStatusAdapter adapter, UserArticleStatusAdapter.ArticleActivityHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is read from the tag when the tap happens; a tag that is not an Integer, or
        // a missing listener, makes the tap do nothing.
        Object tag = holder.streamModule.getTag();
        if (adapter.clickListener != null && tag instanceof Integer) {
            adapter.clickListener.onItemClick((Integer) tag);
        }
    }
}
