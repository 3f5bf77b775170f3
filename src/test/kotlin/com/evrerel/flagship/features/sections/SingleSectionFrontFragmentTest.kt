/*
 * Shows one section front served from a temporary folder inside FrontHostActivity, then taps
 * through its content. The front JSON is written to sections/homepage and served by FileServer.
 * The host's pageManager is pointed at the server before the fragment is added. The test polls the
 * main looper until the story cell is bound. It then checks the story headline, the breaking-news
 * bar placed in the popup container, what a story tap records, the trending items the front
 * registers, the activity a bar tap starts, and that closing removes the bar.
 */
package com.evrerel.flagship.features.sections

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView
import com.evrerel.flagship.features.pagebuilder.holders.StoryViewHolder
import com.evrerel.flagship.features.sections.model.HomepageStory
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import replacement.server.FileServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SingleSectionFrontFragmentTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = FileServer()

    @After fun stop() = server.stop()

    /**
     * Polls for up to 10 s: the main looper is advanced 100 ms each round, and the 20 ms sleep
     * gives the server thread time to answer. On timeout it returns quietly, so the assertions
     * that follow report the failure.
     */
    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun showsFrontFromServerAndOpensTappedStory() {
        File(folder.root, "sections").mkdirs()
        // Served at /sections/homepage, which the "/homepage" bundle resolves to under the
        // PageManager base URL.
        File(folder.root, "sections/homepage").writeText(FRONT)
        TrendingNewsViewModel.trendingNews.clear() // a section placed by an earlier front keeps its items
        val port = server.start(folder.root, 0)
        val activity = Robolectric.buildActivity(FrontHostActivity::class.java).setup().get()
        // Set after setup but before the fragment is added, since the host's pageManagerObservable
        // unwraps it with !!.
        activity.pageManager = PageManager("http://127.0.0.1:$port/sections")
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.article_container, SingleSectionFrontFragment.newInstance("/homepage", "Top Stories", false)).commitNow()
        val layout = activity.findViewById<SectionLayoutView>(R.id.section_layout)

        // First waits until the adapter holds a HomepageStory cell and has stopped loading; the
        // next line waits until a StoryViewHolder is actually laid out in the RecyclerView.
        idleUntil { layout.adapter.cells.any { (it as SectionLayoutView.CellInfo).item is HomepageStory } && !layout.adapter.loading }
        idleUntil { (0 until layout.recyclerView.childCount).any { layout.recyclerView.getChildViewHolder(layout.recyclerView.getChildAt(it)) is StoryViewHolder } }
        val story = (0 until layout.recyclerView.childCount).map { layout.recyclerView.getChildViewHolder(layout.recyclerView.getChildAt(it)) }
            .filterIsInstance<StoryViewHolder>().single()
        assertEquals("Fire spreads", story.storyView.getHeadlineView().text.toString())

        // the breaking-news bar shows above the grid, not in it
        val popup = layout.popupContainer.getChildAt(0)
        assertEquals("Quake", popup.findViewById<TextView>(R.id.breaking_news_text).text.toString())

        story.storyView.performClick()
        // The story tap reaches FrontHostActivity.onLinkClicked, which records the link URL and
        // the page name.
        assertEquals(listOf("/fire Top Stories"), activity.opened)
        // The front's "trending" block must have been added to TrendingNewsViewModel.trendingNews
        // under the page name.
        assertTrue(TrendingNewsViewModel.trendingNews.any { it.title == "Top Stories" && it.trendingItems!!.trendingItems[0].title == "Rain" })

        popup.performClick()
        // nextStartedActivity returns the intent that the tap on the bar started.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Articles2Activity::class.java.name, started.component!!.className)
        assertEquals("/quake", started.getStringExtra(ArticleFragment.URL_KEY))

        popup.findViewById<View>(R.id.close).performClick()
        // Closing removes the bar view from popupContainer, leaving it with no children.
        assertEquals(0, layout.popupContainer.childCount)
    }

    companion object {
        /**
         * One region holding a breaking-news bar linked to /quake and a chain → column → one
         * primary story linked to /fire, plus one trending item, "Rain".
         */
        const val FRONT = """{"name":"Top Stories","checksum":"c1",
 "trending":{"items":[{"title":"Rain","url":"/rain","type":"article"}]},
 "regions":{"main-content":{"items":[
  {"item_type":"page/breaking-news-bar","items":[{"headline":{"text":"Quake"},"link":{"url":"/quake","type":"article"}}]},
  {"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
   {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Fire spreads"},"link":{"url":"/fire","type":"article"}}]}]}]}]}}}"""
    }
}
