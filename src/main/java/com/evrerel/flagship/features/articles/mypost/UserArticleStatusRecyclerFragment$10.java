package com.evrerel.flagship.features.articles.mypost;

import android.view.View;

import com.evrerel.flagship.features.articles.Utils;

/** Undo: the swiped rows come back and nothing is removed. */
class UserArticleStatusRecyclerFragment$10 implements View.OnClickListener {
    private final UserArticleStatusRecyclerFragment fragment;

    UserArticleStatusRecyclerFragment$10(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.removalPending = false;
        fragment.showUndo = false;
        Utils.unsubscribe(fragment.removalSubscription);
        fragment.adapter.dismissedItems.clear();
        fragment.adapter.notifyDataSetChanged();
        UserArticleStatusRecyclerFragment.updateEmptyState(fragment);
    }
}
