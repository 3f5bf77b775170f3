/*
 * Implemented by the article screen and called from its pages. articleUrl doubles as the article's
 * id, since ArticlePageEvent passes metadata ids here.
 */
package com.evrerel.flagship.features.articles

import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick
import java.util.Date

/** The article screen as its pages see it: what they report and who handles taps in them. */
interface ArticlesListener {
    /**
     * Handles taps inside the pages, such as media, video and share.
     */
    val itemsClick: ArticleItemsClick

    /** The article at index i, loaded from articleUrl, is the one shown. */
    fun onArticleDisplayed(i: Int, articleContent: ArticleModel, articleUrl: String)

    /** The article at articleUrl (as of revisionDate) has been read. */
    fun markArticleRead(articleUrl: String?, revisionDate: Date?)

    /** The page at index stands for articleUrl (e.g. a link that is not a native article). */
    fun onArticleUrlSelected(index: Int, articleUrl: String?)
}
