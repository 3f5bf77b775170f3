/*
 * Carries a holder and an article until the runnable runs, then gives the article to the holder's
 * content view. A null article leaves the content view showing what it already had.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Puts an article into a page's body (posted, so it runs once the page is laid out). */
class SetArticleRunnable implements Runnable {
    private final ArticleBodyViewHolder holder;
    private final ArticleModel article;

    SetArticleRunnable(ArticleBodyViewHolder holder, ArticleModel article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public void run() {
        if (article != null) {
            holder.contentView.setArticle(article);
        }
    }
}
