/*
 * Robolectric tests that drive LatArticlesActivity end to end. Each test writes the article
 * service's JSON answer into a temporary folder and serves it from a local FileServer. The test
 * then points the app config's article URL at that server and launches the activity with the
 * intent ArticlesActivity.createIntent builds. Loading is asynchronous, so helpers poll the paused
 * main looper until the expected text is shown in the view tree. The tests check rendering,
 * alerts, font resizing, load errors, paywall blocking, live blogs, media and link navigation, and
 * saving to Your News. One server is started per test instance on the first open and stopped after
 * each test.
 */
package com.dorbeza.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Spanned
import android.text.style.URLSpan
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.fragments.GalleryFragment
import com.dorbeza.fragments.PhotoFragment
import com.evrerel.flagship.features.articles.ArticleManager
import com.evrerel.flagship.features.articles.ArticleManagerHolder
import com.evrerel.flagship.features.articles.articleJson
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.main.paywall.PaywallHelper
import com.selrator.NavigationPanelView
import com.main.paywall.model.ArticleMeta
import com.main.paywall.ui.BlockingActivity
import com.main.paywall.util.Common
import com.selrator.articles.ArticlesActivity
import com.selrator.video.CommonVideoActivity
import com.selrator.webview.WebViewActivity
import com.selrator.webview.WebViewFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import replacement.server.FileServer
import rx.Observable
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LatArticlesActivityTest {
    /**
     * Each test gets a fresh folder, and its root is the server's document root.
     */
    @get:Rule val folder = TemporaryFolder()
    private val server = FileServer()
    /**
     * A value of 0 means no server has been started yet. Once it is set, later opens in the same
     * test reuse the running server and only rewrite the served file.
     */
    private var port = 0
    /**
     * Holds the controller from the latest open, so a test can deliver a new intent to the running
     * activity.
     */
    private lateinit var screen: ActivityController<LatArticlesActivity>
    private val app = RuntimeEnvironment.getApplication() as LatApp

    /**
     * Stops the server after each test, so the next test starts its own on a new port.
     */
    @After fun stop() = server.stop()

    /**
     * Collects the text of the TextViews that are actually shown. isShown also requires every
     * ancestor to be visible, so text inside hidden containers is skipped. The views are visited
     * depth first, and views of any other type contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(activity: Activity, text: String) = waitFor({ activity.window.decorView }, text)

    /**
     * Makes up to 300 rounds. Each round sleeps 10 ms of real time so background fetches can
     * finish, then advances the main looper 20 ms so posted UI work runs. The match is by
     * substring, so "Alpha" also matches "First paragraph of Alpha.". root is a lambda and is read
     * again every round, so views replaced after loading are still found. On failure the message
     * lists every text shown.
     */
    private fun waitFor(root: () -> View, text: String) {
        repeat(300) {
            if (texts(root()).any { it.contains(text) }) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        fail("\"$text\" not shown in ${texts(root())}")
    }

    /** Serves json as the article service's answer and opens its article as the app's navigation does. */
    private fun open(json: String, fromNotification: Boolean = false, path: String = "2024/03/05/alpha/"): LatArticlesActivity {
        // The file is named to match the /article path the config points at below.
        File(folder.root, "article").writeText(json)
        // start returns the port it listens on, and that port is kept for every URL built in this
        // test.
        if (port == 0) port = server.start(folder.root, 0)
        // the holder is one per process: it takes this test's app (an earlier test may have set its own)
        ArticleManagerHolder.setArticleManager(ArticleManager(Observable.just(app.contentManager)))
        // The article URL is set on each open, so it also applies to a config that a test has
        // reloaded in the meantime.
        app.configManager!!.getAppConfig().articles?.articleUrl = "http://127.0.0.1:$port/article"
        val url = if (path.startsWith("slug/")) path else "http://127.0.0.1:$port/$path"
        val intent = ArticlesActivity.createIntent(app, LatArticlesActivity::class.java, LatGalleryActivity::class.java,
            url, listOf(url), "News", null, true)
        if (fromNotification) intent.putExtra("ArticlesActivity.isNotification", true) // as a tapped push alert opens it
        // setup runs the activity through create, start, resume and visible before it is returned.
        return Robolectric.buildActivity(LatArticlesActivity::class.java, intent).setup().also { screen = it }.get()
    }

    @Test
    fun showsTheArticleLoadedFromTheArticleService() {
        val activity = open(articleJson("https://site.test/alpha", "Alpha"))
        waitFor(activity, "First paragraph of Alpha.")
        val shown = texts(activity.window.decorView)
        // The byline is compared ignoring case, so the check holds whatever letter case the byline
        // is drawn in.
        assertTrue(shown.toString(), shown.contains("Alpha") && shown.any { it.equals("By Ann Lee", ignoreCase = true) })
        // one metered article is within the meter: nothing blocks it
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun articleIsAskedOfTheServiceBySlugOrAtItsOwnAddressWithoutAService() {
        waitFor(open(articleJson("https://site.test/alpha", "Alpha"), path = "slug/alpha"), "First paragraph of Alpha.")
        // a downloaded config without an article service: the article's own address is asked
        val json = app.resources.openRawResource(R.raw.config).bufferedReader().use { JSONObject(it.readText()) }
        json.remove("articles")
        File(app.filesDir, "config_config.json").writeText(json.toString())
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)
        waitFor(open(articleJson("https://site.test/beta", "Beta"), path = "article"), "First paragraph of Beta.")
    }

    @Test
    fun alertOpenedOverAnArticleShowsTheAlertsArticle() {
        val activity = open(articleJson("https://site.test/alpha", "Alpha"))
        waitFor(activity, "First paragraph of Alpha.")
        // Only the served file changes. The server keeps running, so the next fetch returns Beta.
        File(folder.root, "article").writeText(articleJson("https://site.test/beta", "Beta"))
        // the alert is sent as the push service's tap sends it: to the articles screen on top
        val url = "http://127.0.0.1:$port/2024/03/06/beta/"
        val alert = ArticlesActivity.createIntent(app, LatArticlesActivity::class.java, LatGalleryActivity::class.java,
            url, listOf(url), "Alerts", null, true).putExtra("ArticlesActivity.isNotification", true)
        // newIntent hands the alert to the activity already open rather than to a new one, which
        // is why the same activity reference then shows Beta.
        screen.newIntent(alert)
        waitFor(activity, "First paragraph of Beta.")
        // "Alerts" is the section name passed to createIntent for the alert.
        assertEquals("Alerts", activity.supportActionBar!!.title)
    }

    @Test
    fun tableCellsFollowTheReadersTextSize() {
        val activity = open(article("""{"type": "table", "header": ["Team"], "rows": [["<a href=\"https://other.test/t\">Lakers</a>"]]}"""))
        waitFor(activity, "Lakers")
        // textViews includes hidden views, so the cell is found by its exact text alone.
        val cell = textViews(activity.window.decorView).first { it.text.toString() == "Lakers" }.text as Spanned
        // Exactly one span is expected: a missing span and a doubled span both fail.
        assertEquals(1, cell.getSpans(0, cell.length, GlobalFontAdjustmentSpan::class.java).size)
    }

    @Test
    fun fontButtonShowsWithTheArticleAndItsSliderResizesTheText() {
        val activity = open(articleJson("https://site.test/alpha", "Alpha"))
        waitFor(activity, "First paragraph of Alpha.")
        assertTrue(activity.findViewById<View>(R.id.fab_container).isShown)
        activity.findViewById<View>(R.id.fab_font).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The latest alert dialog's content view is the slider itself.
        val slider = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as SeekBar
        assertEquals(GlobalFontAdjustmentSpan.DEFAULT_LEVEL, slider.progress)
        // one step up on the slider, as a key press moves it
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // After the key press, both the static level and the activity's font size manager must
        // hold one step above the default.
        assertEquals(GlobalFontAdjustmentSpan.DEFAULT_LEVEL + 1, GlobalFontAdjustmentSpan.fontSizeLevel)
        assertEquals(GlobalFontAdjustmentSpan.DEFAULT_LEVEL + 1, activity.fontSizeManager!!.fontSize)
        GlobalFontAdjustmentSpan.fontSizeLevel = GlobalFontAdjustmentSpan.DEFAULT_LEVEL // a static: other tests start at the default
    }

    @Test
    fun articleThatCanNotBeFetchedShowsTheLoadError() {
        // The server is started and then stopped, so the config points at a port with nothing
        // listening. open will not restart it, because port is already nonzero.
        port = server.start(folder.root, 0)
        server.stop() // the article service is unreachable
        open(articleJson("https://site.test/alpha", "Alpha"))
        val error = app.getString(R.string.article_load_error)
        // Polls the latest toast the same way waitFor polls the views. The return inside repeat
        // leaves the whole test on success.
        repeat(300) {
            if (ShadowToast.getTextOfLatestToast() == error) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        fail("no load error shown")
    }

    @Test
    fun unpaidReaderOverTheMeterIsBlockedAndLeavesOnCancel() {
        // the meter (5 articles) is used up by other articles
        for (i in 1..5) PaywallHelper.getInstance().isAtLimit(ArticleMeta("other-$i", "metered"))
        val activity = open(articleJson("https://site.test/alpha", "Alpha"))
        waitFor(activity, "First paragraph of Alpha.")
        // Runs the work posted after the article is shown, where the paywall decision is made.
        shadowOf(Looper.getMainLooper()).idle()

        val blocking = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BlockingActivity::class.java.name, blocking.intent.component!!.className)
        assertEquals(1000, blocking.requestCode)
        assertEquals(Common.BlockingViewType.LimitReached, blocking.intent.getSerializableExtra(BlockingActivity.VIEW_TYPE))
        // A cancelled result from the blocking screen must close the article.
        shadowOf(activity).receiveResult(blocking.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paidOnlyArticleNeedsASubscriptionUnlessOpenedFromAnAlert() {
        // Turns the article's metered type into paidOnly by plain text replacement of the JSON.
        val paidOnly = articleJson("https://site.test/alpha", "Alpha").replace("metered", "paidOnly")
        val activity = open(paidOnly)
        waitFor(activity, "First paragraph of Alpha.")
        shadowOf(Looper.getMainLooper()).idle()
        val blocking = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Common.BlockingViewType.SubscriberOnly, blocking.intent.getSerializableExtra(BlockingActivity.VIEW_TYPE))
        // a subscriber coming back from the blocking screen reads on
        shadowOf(activity).receiveResult(blocking.intent, Activity.RESULT_OK, null)
        assertTrue(!activity.isFinishing)
        // Clears the record of started activities, so the null check below only sees what the
        // second screen starts.
        shadowOf(app).clearNextStartedActivities()

        // The second open reuses the running server and only adds the notification extra to the
        // intent.
        val fromAlert = open(paidOnly, fromNotification = true)
        waitFor(fromAlert, "First paragraph of Alpha.")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(fromAlert).nextStartedActivity)
    }

    @Test
    fun liveBlogShowsItsNewestEntries() {
        // Builds two entries, with ids 1 and 2, timestamps 1000 and 2000, authors A1 and A2 and
        // contents "Post 1" and "Post 2". They are joined with ", ", which forms the body of a
        // JSON array.
        val entries = (1..2).joinToString { """{"id": $it, "timestamp": ${it * 1000}, "author": "A$it", "items": [{"type": "text", "content": "Post $it"}]}""" }
        val activity = open("""{"id": "lb", "url": "https://site.test/lb", "title": "Live", "items": [{"type": "liveblog", "entries": [$entries]}]}""")
        waitFor(activity, "Post 2")
        assertTrue(texts(activity.window.decorView).contains("Post 1"))
        assertTrue(texts(activity.window.decorView).any { it.contains("1 of 1") })
    }

    /**
     * Wraps the given item objects, joined by ", ", in a minimal article with id "m".
     */
    private fun article(vararg items: String) =
        """{"id": "m", "url": "https://site.test/m", "title": "Media", "items": [${items.joinToString()}]}"""

    /**
     * Robolectric only records the activities a screen starts. This helper takes the next recorded
     * intent, which removes it from the record, checks its target class, and builds that activity
     * from the intent.
     */
    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun tappedPhotoOpensInThePhotoViewerWithItsCaption() {
        val activity = open(article("""{"type": "image", "url": "http://127.0.0.1/a.jpg", "caption": "A photo", "width": 4, "height": 3}"""))
        waitFor(activity, "A photo")
        activity.findViewById<View>(R.id.article_media_image).performClick()

        val viewer = next<LatGalleryActivity>(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The viewer holds its content under FRAGMENT_TAG, and for a single image that fragment
        // must be a PhotoFragment.
        assertTrue(viewer.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG") is PhotoFragment)
        assertEquals("A photo", viewer.findViewById<TextView>(R.id.gallery_item_caption).text.toString())
    }

    @Test
    fun tappedGalleryOpensInTheGalleryScreenAtItsFirstPhoto() {
        // the article service answers the article and its gallery alike: one answer holds both
        val photos = (1..3).joinToString { """{"url": "http://127.0.0.1/$it.jpg", "caption": "Photo $it"}""" }
        val activity = open("""{"id": "g", "url": "https://site.test/g", "title": "Fair", "images": [$photos],
            "items": [{"type": "gallery", "url": "http://127.0.0.1/g", "images": [$photos]}]}""")
        waitFor(activity, "Photo 1")
        activity.findViewById<View>(R.id.article_media_image).performClick()

        val gallery = next<LatGalleryActivity>(activity)
        val fragment = gallery.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG") as GalleryFragment
        // The gallery must open on the first of its three photos.
        waitFor({ gallery.window.decorView }, "1 / 3")
        assertEquals(3, fragment.pager.adapter!!.count)
    }

    @Test
    fun youTubeVideoFallsBackToTheBrowserWithoutThePlayer() {
        val video = "https://www.youtube.com/watch?v=abc123"
        val activity = open(article("""{"type": "video", "source": "YouTube", "id": "$video", "url": "http://127.0.0.1/p.jpg", "caption": "Clip"}"""))
        waitFor(activity, "Clip")
        activity.findViewById<View>(R.id.article_media_play).performClick()

        val player = next<CommonVideoActivity>(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The player screen itself starts a browser view of the video's URL and then finishes.
        val browser = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(video, browser.dataString)
        assertTrue(player.isFinishing)
    }

    @Test
    fun linkToAnotherSiteOpensInTheWebView() {
        val activity = open(article("""{"type": "text", "content": "<p>Read <a href=\"https://other.test/page\">the report</a>.</p>"}"""))
        waitFor(activity, "the report")
        // Uses textViews rather than texts because the TextView itself is needed to find its
        // URLSpan and click it.
        val text = activity.window.decorView.let { root -> textViews(root).first { it.text.contains("the report") } }
        (text.text as Spanned).getSpans(0, text.text.length, URLSpan::class.java).single().onClick(text)

        // the device is online (the web screen closes without a network)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The network state must be set before the next() call below, which builds the web screen.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val web = next<WebViewActivity>(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = web.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().single()
        // The check uses startsWith, so the loaded URL may carry more text after the link's
        // address.
        assertTrue(shadowOf(fragment.webView).lastLoadedUrl.startsWith("https://other.test/page"))
    }

    @Test
    fun bookmarkedArticleIsListedUnderYourNewsSaved() {
        val activity = open(articleJson("https://site.test/alpha", "Alpha"))
        waitFor(activity, "First paragraph of Alpha.")
        // Saves the article through the menu, then idles so the save is completed.
        shadowOf(activity).clickMenuItem(R.id.action_save_menu)
        shadowOf(Looper.getMainLooper()).idle()

        // The preference and the permission are set before MainActivity is built, because setup
        // runs its creation at once.
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit().putBoolean("your_news_on_boarded", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        // The tab with id 5 is looked up by id; the !! fails the test if no such tab exists.
        panel.getChildAt(panel.indexOfTabId(5)!!).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.segment_saved).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val saved = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue(saved is SavedArticlesFragment)
        // The fragment's own view is used as the root, because that is where the saved list is
        // drawn.
        waitFor({ saved!!.requireView() }, "Alpha")
    }

    /**
     * Unlike texts, this returns every TextView, whether or not it is shown.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
