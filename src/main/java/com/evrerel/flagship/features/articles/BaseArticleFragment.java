/*
 * Setup runs in onAttach, before onCreate, so subclasses find the article manager and the store
 * set up from onCreate on.
 */
package com.evrerel.flagship.features.articles;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evrerel.flagship.features.articles.mypost.UserArticleStatusStore;

/**
 * Base of the fragments that show articles or article lists: attaching one makes sure the app's
 * article manager and the saved-articles store are set up.
 */
public abstract class BaseArticleFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Does nothing once a manager exists, so repeated attaches make no new one.
        ArticleManagerHolder.setUp(context);
        UserArticleStatusStore.init(context);
    }
}
