/*
 * Maps a ContentManager to a stream of the trending stories of the first section in the sections
 * bar. It loads that section's front and emits its trending items, with the games entry added
 * while the games model is active.
 */
package com.selrator

import com.evrerel.flagship.features.sections.model.SectionTrendingNews
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel
import com.selrator.content.ContentManager
import rx.Observable
import rx.functions.Func1

/**
 * The trending stories of the first section of the sections bar (the top news front), the games
 * entry first while it is on, as the fronts give it.
 */
class TrendingItemsMapper : Func1<ContentManager, Observable<TrendingItems>> {

    override fun call(contentManager: ContentManager): Observable<TrendingItems> {
        // Without an IMainApp application, or without a first bar section that has a path, the
        // stream completes without emitting any TrendingItems.
        val app = BaseApplication.getInstance() as? IMainApp ?: return Observable.empty()
        val home = app.configManager.sectionsBarConfig?.sections?.firstOrNull()?.sectionPath
            ?: return Observable.empty()
        return contentManager.loadSection(home, false).map { page ->
            (page.trendingStories ?: TrendingItems()).also {
                // The games entry is added to the emitted items themselves, wrapped in a
                // SectionTrendingNews with a null section and -1.
                if (TrendingNewsViewModel.gamesModel?.isActive == true) TrendingNewsViewModel.addGames(SectionTrendingNews(null, -1, it))
            }
        }
    }
}
