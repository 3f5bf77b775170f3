package com.evrerel.flagship.features.viewModel

import com.evrerel.flagship.features.sections.TrendingBarViewModel
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.SectionTrendingNews
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.sections.model.TrendingStories
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrendingTest {
    private fun items(vararg titles: String) = TrendingItems(titles.map { TrendingStories(it, "/$it", LinkType.ARTICLE) }.toMutableList())

    @Test
    fun sectionsTakeTheirPagePlaceAndTheBarShowsTheFirstOnes() {
        TrendingNewsViewModel.trendingSectionsList.clear()
        TrendingNewsViewModel.sectionNames = mutableListOf("Top Stories", "Sports")
        val sports = SectionTrendingNews("Sports", -1, items("Lakers"))
        val weather = SectionTrendingNews("Weather", -1, items("Rain"))
        val top = SectionTrendingNews("Top Stories", -1, items("Fire"))
        listOf(sports, weather, top).forEach { TrendingNewsViewModel.addSection(it) }
        assertEquals(listOf(1, -1, 0), listOf(sports, weather, top).map { it.sectionPosition })
        TrendingNewsViewModel.addSection(SectionTrendingNews("Sports", -1, items("Dodgers"))) // replaces, by title
        assertEquals(3, TrendingNewsViewModel.trendingSectionsList.size)

        TrendingNewsViewModel.gamesModel = GamesTrendingModel(enabled = true, title = "Games")
        TrendingNewsViewModel.gamesUrl = "/games"
        TrendingNewsViewModel.addGames(top)
        TrendingNewsViewModel.addGames(top) // only once
        assertEquals(listOf("Games", "Fire"), top.trendingItems!!.trendingItems.map { it.title })

        val bar = TrendingBarViewModel()
        var given: TrendingItems? = null
        bar.loadTrendingItems({ given = it }, false)
        assertSame(top.trendingItems, given) // the first page's
        bar.loadTrendingItems({ given = it }, false)
        assertSame(top.trendingItems, bar.trendingBarItems.value)
    }

    @Test
    fun barGivesWayWhileScrolledOrWhileBreakingNewsShows() {
        val bar = TrendingBarViewModel()
        bar.setScrolled(true)
        assertEquals(true, bar.trendingBarLiveData.value)
        bar.setScrolled(false)
        assertEquals(false, bar.trendingBarLiveData.value)
        bar.setHasBreakingNews(true)
        assertEquals(true, bar.trendingBarLiveData.value)
        bar.setBreakingNewsVisible(false) // the popup was closed
        assertEquals(false, bar.trendingBarLiveData.value)
    }
}
