/*
 * Tests how trending items are stored in TrendingNewsViewModel's shared state and shown by
 * TrendingBarViewModel and MainActivity's trending bar. Because sectionNames, trendingSectionsList
 * and trendingNews persist between tests, each test clears the parts it relies on first. The unit
 * tests cover section placement by name, replacement by title, the single games entry, which page
 * the bar takes, and when the bar gives way. The screen tests serve a front with trending items,
 * wait for the bar to fill, and check which activity or fragment each tap opens, and that the bar
 * fills again after navigation.
 */
package com.evrerel.flagship.features.viewModel

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.sections.SectionFrontsFragment
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment
import com.evrerel.flagship.features.sections.TrendingBarViewModel
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.SectionTrendingNews
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.sections.model.TrendingStories
import com.google.android.material.tabs.TabLayout
import com.selrator.webview.WebViewActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.server.FileServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrendingTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = FileServer()

    @After fun stop() = server.stop()

    /** Lets the main thread and the server run until done, or until the deadline. */
    private fun idleUntil(end: Long, done: () -> Boolean) {
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Each title gives an ARTICLE story whose URL is "/" followed by the title, e.g. "Rain" →
     * "/Rain".
     */
    private fun items(vararg titles: String) = TrendingItems(titles.map { TrendingStories(it, "/$it", LinkType.ARTICLE) }.toMutableList())

    @Test
    fun sectionsTakeTheirPagePlaceAndTheBarShowsTheFirstOnes() {
        TrendingNewsViewModel.trendingSectionsList.clear()
        TrendingNewsViewModel.sectionNames = mutableListOf("Top Stories", "Sports")
        val sports = SectionTrendingNews("Sports", -1, items("Lakers"))
        val weather = SectionTrendingNews("Weather", -1, items("Rain"))
        val top = SectionTrendingNews("Top Stories", -1, items("Fire"))
        listOf(sports, weather, top).forEach { TrendingNewsViewModel.addSection(it) }
        // The position is the index of the title in sectionNames: Sports 1, Top Stories 0, and -1
        // for Weather, which is not listed.
        assertEquals(listOf(1, -1, 0), listOf(sports, weather, top).map { it.sectionPosition })
        TrendingNewsViewModel.addSection(SectionTrendingNews("Sports", -1, items("Dodgers"))) // replaces, by title
        // Still three entries, because the second Sports replaced the first instead of being
        // added.
        assertEquals(3, TrendingNewsViewModel.trendingSectionsList.size)

        TrendingNewsViewModel.gamesModel = GamesTrendingModel(enabled = true, title = "Games")
        TrendingNewsViewModel.gamesUrl = "/games"
        TrendingNewsViewModel.addGames(top)
        TrendingNewsViewModel.addGames(top) // only once
        // The games entry, titled from gamesModel, goes before the section's own items, and
        // calling addGames twice adds it only once.
        assertEquals(listOf("Games", "Fire"), top.trendingItems!!.trendingItems.map { it.title })

        val bar = TrendingBarViewModel()
        var given: TrendingItems? = null
        bar.loadTrendingItems({ given = it }, false)
        // The callback gets the very same TrendingItems object of the page at position 0, Top
        // Stories, not a copy.
        assertSame(top.trendingItems, given) // the first page's
        bar.loadTrendingItems({ given = it }, false)
        // The second load also posts those items to trendingBarItems.
        assertSame(top.trendingItems, bar.trendingBarItems.value)
    }

    @Test
    fun barGivesWayWhileScrolledOrWhileBreakingNewsShows() {
        // Traced: scrolled true → true, scrolled false → false, breaking news present → true,
        // breaking news no longer visible → false.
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

    @Test
    fun mainScreenBarShowsTheTopFrontsTrendingStoriesAndOneTapOpensOnce() {
        // our top news front, trending a story of a section off the menu and one of California
        File(folder.root, "sections").mkdirs()
        // Both trending URLs use a fixed host and port rather than the test server: one under
        // /opinion, one under /california.
        File(folder.root, "sections/homepage").writeText("""{"name":"Top Stories","checksum":"t1",
 "trending":{"items":[{"title":"Budget","url":"http://127.0.0.1:8080/opinion/story/budget","type":"article"},
  {"title":"Fire","url":"http://127.0.0.1:8080/california/story/fire","type":"article"}]},
 "regions":{"main-content":{"items":[{"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
  {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Fire spreads"},"link":{"url":"/fire","type":"article"}}]}]}]}]}}}""")
        TrendingNewsViewModel.trendingSectionsList.clear()
        TrendingNewsViewModel.trendingNews.clear()
        val app = RuntimeEnvironment.getApplication() as LatApp
        app.configManager!!.appConfig.sections!!.sectionUrl = "http://127.0.0.1:${server.start(folder.root, 0)}/sections"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = main.findViewById<TabLayout>(R.id.trending_bar) // filled on start, with no tap
        val end = System.currentTimeMillis() + 10000
        // Waits for both the bar tabs and the shared section list, since the bar is filled from
        // the section list.
        idleUntil(end) { bar.tabCount > 0 && TrendingNewsViewModel.trendingSectionsList.isNotEmpty() }
        fun titles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(listOf("Top Stories", "California", "Sports", "Entertainment"), titles(main.appBar!!.tabLayout!!))
        assertEquals(listOf("Budget", "Fire"), titles(bar))

        // Budget's /opinion URL is not one of the menu sections, so the tap starts an article
        // activity with the full URL.
        bar.getTabAt(0)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1:8080/opinion/story/budget", shadowOf(main).nextStartedActivity.getStringExtra("ArticlesActivity.article"))
        // nextStartedActivity consumes the intent, so null here proves that the single tap started
        // only one activity.
        assertNull(shadowOf(main).nextStartedActivity) // opened once

        // a story of a menu section opens its front; Top News then brings the fronts back
        bar.getTabAt(1)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is SingleSectionFrontFragment)
        // The title shows "california" as it appears in the URL path, not the tab name
        // "California".
        assertEquals("california", main.titleText!!.text.toString())
        // Child 0 of the navigation panel is Top News, which brings SectionFrontsFragment back.
        main.navigationPanel!!.getChildAt(0).performClick()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is SectionFrontsFragment)
        assertEquals(View.GONE, main.titleText!!.visibility) // the logo again, not the section's name
    }

    @Test
    fun gamesEntryOfTheBarOpensTheGames() {
        File(folder.root, "sections").mkdirs()
        File(folder.root, "sections/homepage").writeText("""{"name":"Top Stories","checksum":"t1",
 "trending":{"items":[{"title":"Fire","url":"/california/story/fire","type":"article"}]},
 "regions":{"main-content":{"items":[{"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
  {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Fire spreads"},"link":{"url":"/fire","type":"article"}}]}]}]}]}}}""")
        TrendingNewsViewModel.trendingSectionsList.clear()
        TrendingNewsViewModel.trendingNews.clear()
        val port = server.start(folder.root, 0)
        // a downloaded config, its URLs on this server, with the games entry on
        val app = RuntimeEnvironment.getApplication() as LatApp
        // Every address in the bundled config is moved onto this test's server port, so the games
        // URL later points here too.
        val json = JSONObject(app.resources.openRawResource(R.raw.config).reader().readText().replace("127.0.0.1:8080", "127.0.0.1:$port"))
        // Adds a gamesTrending block that is enabled and titled "Play"; the title is what the bar
        // shows for the entry.
        File(app.filesDir, "config_config.json").writeText(json.put("gamesTrending", JSONObject().put("enabled", true).put("title", "Play")).toString())
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = main.findViewById<TabLayout>(R.id.trending_bar)
        val end = System.currentTimeMillis() + 10000
        fun titles() = (0 until bar.tabCount).map { bar.getTabAt(it)!!.text.toString() }
        // the bar as the start fills it (from the top front's own load): the games entry first
        idleUntil(end) { titles() == listOf("Play", "Fire") }
        assertEquals(listOf("Play", "Fire"), titles())
        // Top News, built anew after another tab, fills it anew the same way
        var loads = 0
        // Counts each value that the activity-scoped view model posts to trendingItemsLiveData
        // from here on; observeForever needs no lifecycle owner.
        ViewModelProvider(main).get(TrendingNewsViewModel::class.java).trendingItemsLiveData.observeForever { loads++ }
        main.navigationPanel!!.getChildAt(1).performClick()
        // Leaving through another tab and tapping Top News rebuilds the fronts, which must load
        // the trending items again.
        main.navigationPanel!!.getChildAt(0).performClick()
        idleUntil(end) { loads >= 2 }
        // Exactly two loads, so the rebuilt fronts must not post the items more than twice.
        assertEquals(2, loads)
        assertEquals(listOf("Play", "Fire"), titles())
        bar.getTabAt(0)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val games = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, games.component!!.className)
        // The games page opens in WebViewActivity at the config's games URL on this server's port,
        // flagged as a game.
        assertEquals("http://127.0.0.1:$port/games/", games.getStringExtra("web_url_param"))
        assertTrue(games.getBooleanExtra("is_game", false))
    }
}
