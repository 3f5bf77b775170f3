package com.dorbeza.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbeza.LatApp
import com.evrerel.flagship.features.articles.articleJson
import com.main.paywall.PaywallHelper
import com.main.paywall.model.ArticleMeta
import com.main.paywall.ui.BlockingActivity
import com.main.paywall.util.Common
import com.selrator.articles.ArticlesActivity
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
import org.robolectric.Shadows.shadowOf
import replacement.server.FileServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LatArticlesActivityTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = FileServer()
    private val app = RuntimeEnvironment.getApplication() as LatApp

    @After fun stop() = server.stop()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(activity: Activity, text: String) {
        repeat(300) {
            if (texts(activity.window.decorView).any { it.contains(text) }) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        fail("\"$text\" not shown in ${texts(activity.window.decorView)}")
    }

    /** Serves json as the article service's answer and opens its article as the app's navigation does. */
    private fun open(json: String): LatArticlesActivity {
        File(folder.root, "article").writeText(json)
        val port = server.start(folder.root, 0)
        app.configManager!!.getAppConfig().articles!!.articleUrl = "http://127.0.0.1:$port/article"
        val url = "http://127.0.0.1:$port/2024/03/05/alpha/"
        val intent = ArticlesActivity.createIntent(app, LatArticlesActivity::class.java, LatGalleryActivity::class.java,
            url, listOf(url), "News", null, true)
        return Robolectric.buildActivity(LatArticlesActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheArticleLoadedFromTheArticleService() {
        val activity = open(articleJson("https://site.test/alpha", "Alpha"))
        waitFor(activity, "First paragraph of Alpha.")
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.contains("Alpha") && shown.any { it.equals("By Ann Lee", ignoreCase = true) })
        // one metered article is within the meter: nothing blocks it
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unpaidReaderOverTheMeterIsBlockedAndLeavesOnCancel() {
        // the meter (5 articles) is used up by other articles
        for (i in 1..5) PaywallHelper.getInstance().isAtLimit(ArticleMeta("other-$i", "metered"))
        val activity = open(articleJson("https://site.test/alpha", "Alpha"))
        waitFor(activity, "First paragraph of Alpha.")
        shadowOf(Looper.getMainLooper()).idle()

        val blocking = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BlockingActivity::class.java.name, blocking.intent.component!!.className)
        assertEquals(1000, blocking.requestCode)
        assertEquals(Common.BlockingViewType.LimitReached, blocking.intent.getSerializableExtra(BlockingActivity.VIEW_TYPE))
        shadowOf(activity).receiveResult(blocking.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun liveBlogShowsItsNewestEntries() {
        val entries = (1..2).joinToString { """{"id": $it, "timestamp": ${it * 1000}, "author": "A$it", "items": [{"type": "text", "content": "Post $it"}]}""" }
        val activity = open("""{"id": "lb", "url": "https://site.test/lb", "title": "Live", "items": [{"type": "liveblog", "entries": [$entries]}]}""")
        waitFor(activity, "Post 2")
        assertTrue(texts(activity.window.decorView).contains("Post 1"))
        assertTrue(texts(activity.window.decorView).any { it.contains("1 of 1") })
    }
}
