/*
 * Adds article-screen hooks to ActivityPlugin for loading, display, control visibility and saved
 * state. Each hook is empty by default, so a subclass overrides only the ones it uses.
 */
package com.evrerel.plugins;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** A plugin of the article screen, told of the articles it loads and shows. */
public abstract class ArticlesActivityPlugin extends ActivityPlugin {

    public void onArticleLoaded(ArticleModel article) {
    }

    /** The reader turned to this article. */
    public void onArticleDisplayed(ArticleModel article) {
    }

    /** The screen's controls should show (true) or hide. */
    public void onVisibilityChanged(boolean isVisible) {
    }

    /** The current article's saved state changed. */
    public void onStateChanged(boolean saved) {
    }
}
