/*
 * Replaces the adapter's rows with a newly loaded list, clears any swiped rows, refreshes the
 * empty state and scrolls back to a stored position.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.content.SharedPreferences;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.List;

import rx.functions.Action1;

/**
 * Shows the loaded list: the rows replace the old ones (nothing stays swiped away), the empty
 * state follows, and the list returns to where the reader left it.
 */
class ShowArticlesAction implements Action1<List<UserArticleStatus>> {
    private final UserArticleStatusRecyclerFragment fragment;

    ShowArticlesAction(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(List<UserArticleStatus> statuses) {
        UserArticleStatusAdapter adapter = fragment.adapter;
        if (adapter == null) {
            return;
        }
        adapter.items = statuses;
        // Swiped rows not yet removed from the store come back, and a removal timer still running
        // then finds nothing to remove.
        adapter.dismissedItems.clear();
        adapter.notifyDataSetChanged();
        UserArticleStatusRecyclerFragment.updateEmptyState(fragment);
        RecyclerView.LayoutManager layoutManager = fragment.recyclerView.getLayoutManager();
        if (fragment.getActivity() != null && layoutManager instanceof LinearLayoutManager) {
            SharedPreferences prefs = fragment.getActivity().getSharedPreferences("RecyclerViewPrefs", Context.MODE_PRIVATE);
            // The position comes from the savedScrollPosition entry, with 0 when it is absent.
            // Only 1 to itemCount-1 is used: with 5 rows, a stored 7 or 0 leaves the scroll as it
            // is.
            int position = prefs.getInt("savedScrollPosition", 0);
            if (position > 0 && position < adapter.getItemCount()) {
                layoutManager.scrollToPosition(position);
            }
        }
    }
}
