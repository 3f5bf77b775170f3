package com.evrerel.flagship.features.articles.recycler.holders;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/** Puts an article into a page's body (posted, so it runs once the page is laid out). */
class ArticleBodyViewHolder$1 implements Runnable {
    private final ArticleBodyViewHolder holder;
    private final ArticleModel article;

    ArticleBodyViewHolder$1(ArticleBodyViewHolder holder, ArticleModel article) {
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
