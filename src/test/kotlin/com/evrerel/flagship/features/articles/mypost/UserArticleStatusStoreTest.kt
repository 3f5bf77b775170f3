/*
 * Tests UserArticleStatusStore, which joins the reading history it records with the saved-article
 * URLs kept in the content manager's shared preferences. Before each test the store is initialised
 * on the Robolectric application. The tests record reads of articles parsed from articleJson and
 * write saved URLs straight into the preferences. They then read everything back through getAll,
 * where each entry is typed either as history or as favorite.
 */
package com.evrerel.flagship.features.articles.mypost

import android.content.Context
import com.evrerel.flagship.features.articles.articleJson
import com.evrerel.flagship.features.articles.models.ArticleJsonParser
import com.evrerel.flagship.features.articles.models.UserArticleStatus.Type.FAVORITE
import com.evrerel.flagship.features.articles.models.UserArticleStatus.Type.READING_HISTORY
import com.selrator.content.ContentManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserArticleStatusStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the preferences afresh and sees writes made by the store.
     */
    private val saved get() = context.getSharedPreferences(ContentManager.PREFS, Context.MODE_PRIVATE)

    @Before
    fun open() = UserArticleStatusStore.init(context)

    /**
     * Parses a small article for the URL and records it as read. The sleep afterwards gives each
     * read a later timestamp, so the newest-first order is well defined.
     */
    private fun read(url: String, title: String) {
        UserArticleStatusStore.recordRead(ArticleJsonParser.parse(articleJson(url, title), url))
        Thread.sleep(1) // distinct times
    }

    @Test
    fun historyAndSavedArticles() {
        read("https://site.test/a", "Alpha")
        read("https://site.test/b", "Beta")
        // Reading a URL again moves it to the top instead of adding a second entry, so the history
        // reads Alpha, then Beta.
        read("https://site.test/a", "Alpha") // read again: back on top, once
        saved.edit().putStringSet(ContentManager.KEY_SAVED, setOf("https://site.test/b", "https://site.test/x/storm-hits-coast.html")).commit()

        val all = UserArticleStatusStore.getAll()
        val history = all.filter { it.type == READING_HISTORY }
        assertEquals(listOf("Alpha", "Beta"), history.map { it.headline })
        assertEquals("First paragraph of Alpha.", history[0].blurb)
        assertEquals("Ann Lee", history[0].author)
        assertEquals("http://127.0.0.1/a.jpg", history[0].imageUrl)
        // a saved article never viewed is named by its URL
        assertEquals(setOf("Beta", "Storm hits coast"), all.filter { it.type == FAVORITE }.map { it.headline }.toSet())

        // removing a saved article unsaves it; its history stays
        UserArticleStatusStore.remove(all.filter { it.type == FAVORITE && it.headline == "Beta" })
        assertEquals(setOf("https://site.test/x/storm-hits-coast.html"), saved.getStringSet(ContentManager.KEY_SAVED, null))
        assertEquals(2, UserArticleStatusStore.getAll().count { it.type == READING_HISTORY })
    }

    @Test
    fun historyKeepsTheNewest() {
        // The range 0..HISTORY_SIZE is inclusive, so this records HISTORY_SIZE + 1 reads, one over
        // the limit. The first read, URL 0, is the one dropped.
        for (i in 0..UserArticleStatusStore.HISTORY_SIZE) {
            read("https://site.test/$i", "T$i")
        }
        val urls = UserArticleStatusStore.getAll().map { it.url }
        assertEquals(UserArticleStatusStore.HISTORY_SIZE, urls.size)
        assertEquals(false, "https://site.test/0" in urls)
    }
}
