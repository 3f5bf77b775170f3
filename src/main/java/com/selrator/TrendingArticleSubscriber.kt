/*
 * Receives the loaded front of a trending story's section, gathers the article URLs of its regions
 * and opens the story among them, titled with linkSectionName. If the front fails to load, it
 * opens the story on its own.
 */
package com.selrator

import android.util.Log
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import rx.Observer

/**
 * Opens a trending story of a section that is not in the menu: with the section's other stories
 * when its front loads (titled with the section's name), else alone.
 */
class TrendingArticleSubscriber(
    private val activity: BaseMainActivity,
    private val articleUrl: String,
    private val linkSection: String?,
    private val linkSectionName: String
) : Observer<PageBuilderAPIResponse> {

    override fun onNext(page: PageBuilderAPIResponse) {
        val urls = ArrayList<String>()
        val regions = page.regionsContainer
        if (regions != null) {
            // Regions are read top, main, right rail, then bottom, so urls keeps that order;
            // missing regions are skipped.
            for (region in listOf(regions.topRegion, regions.mainRegion, regions.rightRail, regions.bottomRegion)) {
                if (region != null) BaseMainActivity.collectArticleUrls(region.items, urls)
            }
        }
        // The tapped story goes first when the front does not list it, so openArticles always gets
        // a list that holds articleUrl; for example, front [a, b] and story c give [c, a, b].
        if (!urls.contains(articleUrl)) urls.add(0, articleUrl)
        activity.appController.navigation.openArticles(activity, articleUrl, urls, linkSectionName)
    }

    override fun onError(e: Throwable) {
        Log.w(activity.logTag, "Section $linkSection of a trending story not loaded: $e")
        // On a failed load the story still opens, in a list holding only itself.
        activity.appController.navigation.openArticles(activity, articleUrl, arrayListOf(articleUrl), linkSectionName)
    }

    override fun onCompleted() {
    }
}
