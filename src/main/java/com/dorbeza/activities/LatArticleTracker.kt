/*
 * Wraps the shared article tracker, calling the base hooks first and the page analytics after
 * them.
 */
package com.dorbeza.activities

import android.content.Context
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.tracking.SimpleArticleTracker
import com.ixtania.android_google_analytics.AnalyticsUtils

/**
 * The app's article tracking: besides the reading history, each article viewed starts a page view
 * of the page analytics, and leaving the article ends it.
 */
class LatArticleTracker(context: Context) : SimpleArticleTracker() {
    private val analytics = AnalyticsUtils(context.applicationContext)

    override fun trackArticle(article: ArticleModel) {
        super.trackArticle(article)
        // An article without a content URL starts no page view, though the base tracking still
        // runs.
        article.getContentUrl()?.let { analytics.marfeelAnalytics.trackNewPage(it) }
    }

    override fun trackArticleExit(article: ArticleModel) {
        super.trackArticleExit(article)
        // Tracking stops on every exit, even for an article that started no page view.
        analytics.stopTracking()
    }
}
