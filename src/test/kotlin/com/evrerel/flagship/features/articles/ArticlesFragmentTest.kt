/*
 * Checks the article screens inside ArticlesHostActivity, using ArticlesTestApp's in-memory
 * content. One test pages a live blog five posts at a time. The other shows that an article, once
 * read and saved, appears in the saved list and the reading history. Loading is asynchronous, so
 * every check goes through waitFor, which idles the main looper until a text appears anywhere in
 * the window. openArticle stores the JSON and installs the article manager before adding the
 * fragment, so both are in place when the fragment asks for its article.
 */
package com.evrerel.flagship.features.articles

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrerel.flagship.features.articles.mypost.ReadingHistoryFragment
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = ArticlesTestApp::class)
class ArticlesFragmentTest {
    private val url = "https://site.test/2024/03/05/alpha/"

    /**
     * Collects every TextView's text depth first; other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Used only in failure messages, to show each view's class and laid-out size, indented by
     * depth.
     */
    private fun tree(v: View, ind: String): String = ind + v.javaClass.simpleName + " " + v.width + "x" + v.height + "\n" +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { tree(g.getChildAt(it), "$ind  ") } } ?: "")

    /**
     * Gives up after 150 rounds. Each round sleeps 10 ms for background threads and advances the
     * main looper by 20 ms. root is a function, so every round reads the current view tree.
     */
    private fun waitFor(root: () -> View, text: String) {
        repeat(150) {
            if (texts(root()).any { it.contains(text) }) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        fail("\"$text\" not shown in ${texts(root())} ${tree(root(), "")}")
    }

    private fun show(activity: ArticlesHostActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().replace(ArticlesHostActivity.CONTENT, fragment).commitNow()
    }

    private fun openArticle(json: String): ArticlesHostActivity {
        val activity = Robolectric.buildActivity(ArticlesHostActivity::class.java).setup().get()
        val app = activity.application as ArticlesTestApp
        app.articles[url] = json
        // Set before the fragment is shown, so its loads go through this app's content manager.
        ArticleManagerHolder.setArticleManager(ArticleManager(Observable.just(app.contentManager)))
        show(activity, ArticlesFragment().apply {
            arguments = Bundle().apply {
                // One article URL is given, opened at page 0 and flagged as an article.
                putStringArrayList("ArticlesFragment.KEY_ARTICLES_META", arrayListOf(url))
                putInt("ArticlesFragment.KEY_CURRENT_PAGE_ITEM", 0)
                putBoolean("ArticlesFragment.KEY_IS_ARTICLE", true)
            }
        })
        return activity
    }

    @Test
    fun liveBlogPagesItsPostsFiveAtATime() {
        // Six entries have timestamps 1000 to 6000; at five per page they fill two pages.
        val entries = (1..6).joinToString { """{"id": $it, "timestamp": ${it * 1000}, "author": "A$it", "items": [{"type": "text", "content": "Post $it"}]}""" }
        val activity = openArticle("""{"id": "lb", "title": "Live", "items": [{"type": "liveblog", "entries": [$entries]}]}""")
        val root = { activity.window.decorView }
        waitFor(root, "1 of 2")
        // The first page ends at Post 5.
        assertTrue(texts(root()).contains("Post 5") && !texts(root()).contains("Post 6"))
        val next = root().findViewById<View>(com.spreedinc.providers.talrotia.ladailynews.R.id.paginationNextBTN)
        next.performClick()
        waitFor(root, "2 of 2")
        waitFor(root, "Post 6")
        assertTrue(!texts(root()).contains("Post 5"))
        // On the last page the next button is disabled.
        assertTrue(!next.isEnabled)
    }

    @Test
    fun readsAnArticleThenListsItAsReadAndSaved() {
        val activity = openArticle(articleJson(url, "Alpha"))
        val app = activity.application as ArticlesTestApp
        // the page shows the article's headline and paragraph, and the screen takes its title
        waitFor({ activity.window.decorView }, "First paragraph of Alpha.")
        assertTrue(texts(activity.window.decorView).contains("Alpha"))
        assertTrue(activity.title == "Alpha")

        // the reader saves it (as the article screen's bookmark does)
        app.contentManager.setArticleSaved(url, true).toBlocking().first()
        show(activity, SavedArticlesFragment())
        waitFor({ activity.window.decorView }, "Alpha")
        assertTrue(texts(activity.window.decorView).any { it.contains("First paragraph of Alpha.") })

        // The article was opened earlier in this test, which is what puts it in the reading
        // history.
        show(activity, ReadingHistoryFragment())
        waitFor({ activity.window.decorView }, "Alpha")
    }
}
