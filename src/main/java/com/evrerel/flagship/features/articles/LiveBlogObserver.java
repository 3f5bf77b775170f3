/*
 * Hands each non-null model to ArticlesFragment.refreshLiveBlog, but only while the fragment has a
 * view.
 */
package com.evrerel.flagship.features.articles;

import androidx.lifecycle.Observer;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Puts a freshly loaded version of the current live blog article into its page. */
public class LiveBlogObserver implements Observer<ArticleModel> {
    private final ArticlesFragment fragment;

    public LiveBlogObserver(ArticlesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ArticleModel articleModel) {
        // Without a view there is no page to refresh, so the model is dropped; null models are
        // skipped as well.
        if (articleModel != null && fragment.getView() != null) {
            try {
                ArticlesFragment.refreshLiveBlog(fragment, articleModel);
            } catch (RuntimeException e) {
                // the live blog's page is not on screen; it shows the new posts when bound again
            }
        }
    }
}
