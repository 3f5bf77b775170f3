/*
 * Robolectric tests of MainActivity's Top News tab. Each test serves section fronts from a local
 * FileServer, using either the start-data folder or JSON written into a temporary folder at
 * sections/homepage. It then points the config's sectionUrl at that server, builds MainActivity
 * and polls the main looper until the fronts show the expected text. The tests cover the section
 * tab titles and hierarchy, coming back after other navigation tabs, a newly downloaded sections
 * bar, story and live-bar links, sparse stories, and the labels on ad slots.
 */
package com.evrerel.flagship.features.sections

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView
import com.evrerel.flagship.features.pagebuilder.holders.AdBigBoxViewHolder
import com.evrerel.flagship.features.pagebuilder.holders.StoryListAdViewHolder
import com.selrator.webview.WebViewActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import replacement.server.FileServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TopNewsTabTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = FileServer()

    @After fun stop() = server.stop()

    /**
     * A view that is not shown is pruned with its whole subtree before its children are visited.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Lists every view, the root included, in pre-order and whether or not it is shown.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Polls for up to 10 s of real time. Each round advances the main looper 100 ms, then sleeps
     * 20 ms. The check runs once more at the end and its result is returned, so the caller makes
     * the assertion itself.
     */
    private fun idleUntil(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return check()
    }

    @Test
    fun mainScreenOpensOnTheServedFrontsOfTheSectionsBar() {
        // start-data is a path relative to the test's working directory.
        val port = server.start(File("start-data"), 0)
        val app = RuntimeEnvironment.getApplication() as LatApp
        // The URL is set before MainActivity is built, so the very first section load reaches the
        // local server.
        app.configManager!!.appConfig.sections!!.sectionUrl = "http://127.0.0.1:$port/sections"

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fronts = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        val pager = fronts.pager
        assertEquals(listOf("Top Stories", "California", "Sports", "Entertainment"),
            (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        assertTrue(idleUntil { "City council approves new transit plan" in texts(pager) })

        pager.currentItem = 1
        assertTrue(idleUntil { "State budget passes" in texts(pager) })
        assertEquals("California", pager.sectionTitle)
        // The hierarchy joins the parent front and the current section with "/".
        assertEquals("Top Stories/California", pager.hierarchy)

        // the other tabs in any order, Top News again after them and on itself: the fronts come back
        val panel = main.navigationPanel!!
        // The tab ids are clicked in list order, and the looper is idled after each click so the
        // tab switch completes.
        for (id in listOf(1, 0, 5, 7, 0, 0)) {
            panel.getChildAt(panel.tabs.indexOfFirst { it.id == id }).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The fronts fragment is looked up again, because the one found earlier may have been
        // replaced.
        val again = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        assertTrue(idleUntil { "City council approves new transit plan" in texts(again.pager) })
        val tabs = main.appBar!!.tabLayout!!
        assertEquals(listOf("Top Stories", "California", "Sports", "Entertainment"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // a sections bar downloaded since, with one section more: Top News shows its tab too
        val bar = app.resources.openRawResource(R.raw.section_bar_config).bufferedReader().use { JSONObject(it.readText()) }
        bar.getJSONArray("children").put(JSONObject("""{"id":"/opinion","name":"Opinion","path":"/opinion","type":"page-builder"}"""))
        File(app.filesDir, "config_sections_bar_config.json").writeText(bar.toString())
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.SECTIONS_BAR_CONFIG)
        // Switching to another tab and back rebuilds Top News, so it reads the new bar. The
        // TabLayout found earlier is reused for the check.
        for (id in listOf(1, 0)) {
            panel.getChildAt(panel.tabs.indexOfFirst { it.id == id }).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("Top Stories", "California", "Sports", "Entertainment", "Opinion"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun storyLinkedToAWebPageOpensItInTheWebView() {
        File(folder.root, "sections").mkdirs()
        // Serves one story inside a chain and a column, whose link has type web.
        File(folder.root, "sections/homepage").writeText("""{"name":"Top Stories","checksum":"w1","regions":{"main-content":{"items":[
            {"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
             {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Voter guide"},"link":{"url":"https://other.test/guide","type":"web"}}]}]}]}]}}}""")
        val port = server.start(folder.root, 0)
        val app = RuntimeEnvironment.getApplication() as LatApp
        app.configManager!!.appConfig.sections!!.sectionUrl = "http://127.0.0.1:$port/sections"
        // the device is online (a web page is not opened offline)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The network state must be set before MainActivity is built below.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fronts = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        assertTrue(idleUntil { "Voter guide" in texts(fronts.pager) })
        var story = all(fronts.pager).first { it is TextView && it.isShown && it.text.toString() == "Voter guide" }
        // Walks up from the headline to the nearest ancestor with a click listener, since the text
        // itself is not the click target.
        while (!story.hasOnClickListeners()) story = story.parent as View
        story.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The web screen gets the story's link URL in the web_url_param extra.
        assertEquals("https://other.test/guide", web.getStringExtra("web_url_param"))
    }

    @Test
    fun frontWithAnEmptyStoryAndALinkWithoutTextShowsItsOtherStories() {
        File(folder.root, "sections").mkdirs()
        // The first story has no items. The second has two related links: one with no text and one
        // labeled "Smoke map".
        File(folder.root, "sections/homepage").writeText("""{"name":"Top Stories","checksum":"e1","regions":{"main-content":{"items":[
            {"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
             {"item_type":"homepage/story","items":[]},
             {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Fire spreads"},"link":{"url":"/fire","type":"article"},
              "related_links":{"info":{"arrangement":"side-by-side-pipes"},"items":[{"link":"/a"},{"text":"Smoke map","link":"/smoke"}]}}]}]}]}]}}}""")
        val port = server.start(folder.root, 0)
        val app = RuntimeEnvironment.getApplication() as LatApp
        app.configManager!!.appConfig.sections!!.sectionUrl = "http://127.0.0.1:$port/sections"

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fronts = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        assertTrue(idleUntil { "Fire spreads" in texts(fronts.pager) })
        // The check uses endsWith, not equality, so the link's shown text may carry something
        // before the label.
        assertTrue(texts(fronts.pager).any { it.endsWith("Smoke map") })
    }

    @Test
    fun liveBarLinkedToASectionOpensThatSection() {
        File(folder.root, "sections").mkdirs()
        // A live-bar item, placed before the chain, links to the /california section.
        File(folder.root, "sections/homepage").writeText("""{"name":"Top Stories","checksum":"v1","regions":{"main-content":{"items":[
            {"item_type":"posttv/live-bar","items":[{"headline":{"text":"Live now"},"link":{"url":"/california","type":"section"}}]},
            {"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
             {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Fire spreads"},"link":{"url":"/fire","type":"article"}}]}]}]}]}}}""")
        val port = server.start(folder.root, 0)
        val app = RuntimeEnvironment.getApplication() as LatApp
        app.configManager!!.appConfig.sections!!.sectionUrl = "http://127.0.0.1:$port/sections"

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fronts = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        // Searches the whole fronts view, not only the pager, for the shown "Live now" text.
        assertTrue(idleUntil { all(fronts.requireView()).any { it is TextView && it.isShown && it.text.toString() == "Live now" } })
        var bar = all(fronts.requireView()).first { it is TextView && it.isShown && it.text.toString() == "Live now" }
        while (!bar.hasOnClickListeners()) bar = bar.parent as View
        bar.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val section = main.supportFragmentManager.findFragmentById(R.id.content) as SingleSectionFrontFragment
        // The section front is handed the link's path as its name argument.
        assertEquals("/california", section.requireArguments().getString(SingleSectionFrontFragment.BUNDLE_NAME_KEY))
    }

    @Test
    fun frontWithAStoryListAdAndABigBoxShowsOneSlotEachWithOneLabel() {
        File(folder.root, "sections").mkdirs()
        // Builds a container of the given item type holding one ad item, whose pos property
        // repeats that type.
        fun ad(type: String) = """{"item_type":"$type","items":[{"item_type":"ad","commercial_node":"news","properties":{"pos":"$type"}}]}"""
        File(folder.root, "sections/homepage").writeText("""{"name":"Top Stories","checksum":"a1","regions":{"main-content":{"items":[
            {"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
             {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Fire spreads"},"link":{"url":"/fire","type":"article"}}]},
             ${ad("ad/story-list")}, ${ad("ad/flex-app")}]}]}]}}}""")
        val port = server.start(folder.root, 0)
        // a downloaded config with section-front ads (through A9) and the fronts served here
        val app = RuntimeEnvironment.getApplication() as LatApp
        // Writes a downloaded config with section-front ads, one A9 section slot and the local
        // sectionUrl, and reinitializes it before MainActivity is built.
        val json = app.resources.openRawResource(R.raw.config).bufferedReader().use { JSONObject(it.readText()) }
        json.getJSONObject("sections").put("sectionUrl", "http://127.0.0.1:$port/sections")
        json.put("ads", JSONObject("""{"enabled":true,"adUnitId":"/0/news","sectionFrontsAdSizes":[[{"w":300,"h":250}]]}"""))
        json.put("adsA9", JSONObject("""{"enabled":true,"slots":[{"type":"section","width":300,"height":250,"uuid":"slot-1"}]}"""))
        File(app.filesDir, "config_config.json").writeText(json.toString())
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fronts = main.supportFragmentManager.findFragmentById(R.id.content) as SectionFrontsFragment
        assertTrue(idleUntil { "Fire spreads" in texts(fronts.pager) })
        // Picks the section layout that holds the served story and uses its RecyclerView.
        val list = all(fronts.pager).filterIsInstance<SectionLayoutView>().first { "Fire spreads" in texts(it) }.recyclerView
        // the labels of each ad slot, on screen and scrolled to
        val labels = HashMap<Class<*>, Int>()
        // Makes two passes: first over the rows on screen, then, after scrolling 2000 px and
        // idling, over the rows bound lower down. The counts are keyed by holder class, so a later
        // holder of the same class overwrites the earlier count.
        repeat(2) {
            (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                .filter { it is StoryListAdViewHolder || it is AdBigBoxViewHolder }
                .forEach { slot -> labels[slot.javaClass] = all(slot.itemView).count { it.id == R.id.ad_label_view } }
            list.scrollBy(0, 2000)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(mapOf(StoryListAdViewHolder::class.java to 1, AdBigBoxViewHolder::class.java to 1), labels)
    }
}
