/*
 * Fronts call the companion's addSection and addGames, which write into static lists shared by the
 * whole process. The main screen's instance pushes trending items and the games flag through live
 * data. setGamesInformation must run before addGames, which does nothing while gamesModel is null.
 */
package com.evrerel.flagship.features.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.SectionTrendingNews
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.sections.model.TrendingStories

/**
 * Trending items per section, as the fronts deliver them, and what the trending bar shows. The
 * section lists are shared by the whole process (fronts and the main screen read them); the live
 * data belong to the main screen.
 */
class TrendingNewsViewModel : ViewModel() {
    val trendingItemsLiveData = MutableLiveData<TrendingItems?>()
    /** Whether the games entry is on. */
    val gamesLiveData = MutableLiveData<Boolean>()

    fun setTrendingItems(items: TrendingItems?) {
        // This uses setValue, so it must be called on the main thread.
        trendingItemsLiveData.value = items
    }

    /**
     * This sets the static games fields that addGames reads, then posts the flag.
     */
    fun setGamesInformation(gamesTrending: GamesTrendingModel?, puzzmoGamesURL: String?, games: List<GameModel>?) {
        gamesModel = gamesTrending
        // The given games URL wins; otherwise the first game's URL is used, and with neither,
        // gamesUrl is null. Example: a null URL and games [A(url=x)] give x.
        gamesUrl = puzzmoGamesURL ?: games?.firstOrNull()?.url
        // Posts false when no games model is given or when it is disabled.
        gamesLiveData.value = gamesTrending?.isActive == true
    }

    companion object {
        /** Names of the sections shown as pages, in page order. */
        @JvmField
        var sectionNames: MutableList<String>? = null

        /** The sections of the main screen's tabs. */
        @JvmField
        var sectionsList: MutableList<Any?>? = null

        /** Trending items per section, with the section's page position once it is known. */
        @JvmField
        val trendingSectionsList: MutableList<SectionTrendingNews> = ArrayList()

        /** The sections whose trending items the fronts have handed over. */
        @JvmField
        val trendingNews: MutableList<SectionTrendingNews> = ArrayList()

        @JvmField
        var gamesModel: GamesTrendingModel? = null

        @JvmField
        var gamesUrl: String? = null

        /** Keeps the section's trending items, placed at the section's page position (-1 if it has none). */
        @JvmStatic
        fun addSection(section: SectionTrendingNews) {
            // A title that is not in sectionNames, or a null sectionNames, gives -1. Example:
            // names [News, Sports] and title Sports give 1.
            section.sectionPosition = sectionNames?.indexOf(section.title) ?: -1
            // The lock keeps the remove and the add together against other threads that lock the
            // same list; readers must also lock on it.
            synchronized(trendingSectionsList) {
                // Removing first, by title equality, leaves one entry per section, now at the end
                // with its fresh items and position.
                trendingSectionsList.remove(section)
                trendingSectionsList.add(section)
            }
        }

        /** Puts the games entry first in the section's trending items, once. */
        @JvmStatic
        fun addGames(section: SectionTrendingNews) {
            val games = gamesModel ?: return
            // The entry is inserted only when the items list is a mutable list; otherwise nothing
            // is added.
            val items = section.trendingItems?.trendingItems as? MutableList<TrendingStories> ?: return
            // Matching on both title and URL keeps repeated calls from adding the entry twice.
            if (items.none { it.title == games.title && it.url == gamesUrl }) {
                items.add(0, TrendingStories(games.title, gamesUrl, LinkType.WEB))
            }
        }
    }
}
