/*
 * Robolectric tests of SearchFragment. The first test hosts it in Host, whose search manager
 * answers from an in-memory list and records each query and each tapped URL; it then lays out the
 * result list and taps a row. The second test runs MainActivity against a local FileServer that
 * serves a fixed search answer from a temporary folder, with the app config rewritten to point at
 * that server. It sends an empty search intent and pumps the looper until the list's footer shows
 * the no-results message. The server is stopped after every test.
 */
package com.evrerel.flagship.features.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.toolbox.Volley
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.content.search.SearchResult
import com.evrerel.flagship.content.search.SearchResultItem
import com.evrerel.view.nested.NestedListView
import com.google.gson.Gson
import com.spreedinc.providers.talrotia.ladailynews.R
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.volley.toolbox.ImageLoader
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider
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
import replacement.server.FileServer
import rx.Observable
import uk.co.deanwild.flowtextview.FlowTextView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * Started only by the test that needs it; stop runs after each test either way.
     */
    private val server = FileServer()

    @After fun stop() = server.stop()

    /** A search host whose search manager answers from a list and records what was asked and opened. */
    class Host : AppCompatActivity(), SearchManagerProvider, ImageLoaderProvider {
        val asked = ArrayList<String>()
        val opened = ArrayList<String>()
        // Set by the test before the fragment is added; doSearch reads it at call time.
        var results: List<SearchResultItem> = emptyList()
        // Lazy so the request queue is built from the activity only on first use, not while its
        // fields initialise.
        private val loader by lazy {
            AnimatedImageLoader(Volley.newRequestQueue(this), object : ImageLoader.ImageCache {
                override fun getBitmap(url: String?) = null
                override fun putBitmap(url: String?, bitmap: android.graphics.Bitmap?) {}
            })
        }
        private val manager = object : SearchManager {
            // Records the base URL, query, offset and count as one line. It returns the full
            // result count with the page taken from offset; for example, offset 0 and count 40
            // over two results returns both.
            override fun doSearch(baseUrl: String?, query: String, offset: Long, count: Int): Observable<SearchResult> {
                asked += "$baseUrl $query $offset $count"
                return Observable.just(SearchResult(results.size, results.drop(offset.toInt()).take(count)))
            }
            override fun onItemClicked(activity: Activity, itemView: View, searchResultItem: SearchResultItem) {
                opened += searchResultItem.url
            }
            override fun onSearchResume() {}
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the views created afterwards use it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // This frame's id is the container the fragment is added to.
            setContentView(FrameLayout(this).apply { id = R.id.article_container })
        }

        override fun getSearchManager() = manager
        override val animatedImageLoader: AnimatedImageLoader get() = loader
    }

    @Test
    fun showsResultsOfTheQueryAndOpensTheTappedOne() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        // The first headline carries HTML bold tags.
        activity.results = Gson().fromJson("""[{"url":"/fire","headline":"Fire <b>spreads</b>"},{"url":"/rain","headline":"Rain"}]""",
            Array<SearchResultItem>::class.java).toList()
        val fragment = SearchFragment().apply { baseUrl = "http://127.0.0.1/search"; query = "fire" }
        activity.supportFragmentManager.beginTransaction().add(R.id.article_container, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        // The first page is requested at offset 0 with a page size of 40.
        assertEquals(listOf("http://127.0.0.1/search fire 0 40"), activity.asked)
        val list = activity.findViewById<NestedListView>(R.id.search_results)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals(2, list.adapter!!.itemCount) // both results, no footer: all 2 of 2 are loaded
        val first = list.getChildAt(0)
        // The bold tags do not appear in the headline text as shown.
        assertEquals("Fire spreads", first.findViewById<FlowTextView>(R.id.search_headline).text.toString())
        first.performClick()
        // The tap reaches the manager with the result's URL as given, still relative.
        assertEquals(listOf("/fire"), activity.opened)
    }

    @Test
    fun emptyQueryOfTheMainScreenShowsNoResults() {
        // any query is answered with 2 of 3 results, so the list's footer asks for more while it is bound
        File(folder.root, "search").writeText("""{"metadata":{"total":3},"data":[{"url":"/fire","headline":"Fire"},{"url":"/rain","headline":"Rain"}]}""")
        // Port 0 lets the server choose a free port, which start returns.
        val port = server.start(folder.root, 0)
        val app = RuntimeEnvironment.getApplication() as LatApp
        // Points the bundled config's local server address at the chosen port.
        val config = JSONObject(app.resources.openRawResource(R.raw.config).reader().readText().replace("127.0.0.1:8080", "127.0.0.1:$port"))
        // The search baseUrl leads to the served search file, so every query gets the same answer.
        File(app.filesDir, "config_config.json").writeText(config.put("baseUrl", "http://127.0.0.1:$port/search").toString())
        // initConfig reloads the written file before MainActivity is built.
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)

        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The empty query is delivered as a new search intent to the screen that is already
        // running.
        screen.newIntent(Intent(Intent.ACTION_SEARCH).putExtra("query", ""))
        // The search screen is the fragment that now fills the content frame.
        val search = screen.get().supportFragmentManager.findFragmentById(R.id.content) as SearchFragment
        val list = search.requireView().findViewById<NestedListView>(R.id.search_results)
        var shown = false // the footer's message under the results, as its request for more left it
        // Checked on every layout pass: three children means the two results plus the footer. Once
        // the condition is met, shown stays true.
        list.viewTreeObserver.addOnGlobalLayoutListener {
            val message = list.findViewById<TextView>(R.id.message)
            shown = shown || search.resultsAdapter.hasMore && list.childCount == 3 && message?.isShown == true &&
                message.text.toString() == app.getString(R.string.search_no_results_msg)
        }
        // Gives up after 10 s of real time. Each round advances the looper clock by 100 ms and
        // sleeps 20 ms, so server replies can arrive between rounds.
        val end = System.currentTimeMillis() + 10000
        while (!shown && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(shown)
    }
}
