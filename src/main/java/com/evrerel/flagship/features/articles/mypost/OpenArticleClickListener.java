/*
 * Opens the article in a tapped row by sending a view intent for its URL to this app's own
 * package.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;

/**
 * A tap on a saved or read article opens it: the article's link is handed to the app, whose link
 * handling opens it in the article screen.
 */
class OpenArticleClickListener implements AbstractAdapter.ClickListener {
    private final UserArticleStatusRecyclerFragment fragment;

    OpenArticleClickListener(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        FragmentActivity activity = fragment.getActivity();
        UserArticleStatusAdapter adapter = fragment.adapter;
        // The position can be out of range when the list changed after binding, and the fragment
        // can be detached; in either case the tap is dropped.
        if (activity == null || adapter == null || position < 0 || position >= adapter.items.size()) {
            return;
        }
        UserArticleStatus status = adapter.items.get(position);
        // setPackage keeps the intent inside this app, so no other app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(status.url)).setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UserArticleStatusRecycl", "Nothing opens " + status.url, e);
        }
    }
}
