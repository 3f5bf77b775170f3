/*
 * Implementers also take View.OnClickListener's onClick, so one object handles both these
 * callbacks and view taps. onImageSelected passes the chosen index together with its article.
 */
package com.selrator;

import android.view.View;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/**
 * Where the article screens hand navigation to the app: an article loaded, an image chosen, night
 * mode switched, a view tapped.
 */
public interface MainNavigation extends View.OnClickListener {
    void onArticleLoaded(ArticleModel article);

    void onNightModeChanged(boolean nightModeEnabled);

    void onImageSelected(int index, ArticleModel article);
}
