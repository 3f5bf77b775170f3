/*
 * Tests the Your News tab of the main screen under Robolectric with the real app. The first test
 * serves a Your News feed from a local FileServer, saves a copy of the bundled config pointing at
 * it and reinitialises the config. It then walks the segment control: the no-topics screen and its
 * topic picker, Saved, For You with followed topics, and Alerts. The second test seeds two saved
 * article URLs in the content preferences, opens Saved and swipes a row away, then waits for the
 * undo bar and the later removal. idleUntil polls in real time so background loads can finish, and
 * texts collects only visible text.
 */
package com.selrator

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.dorbeza.activities.YourNewsOnBoardingActivity
import com.dorbeza.activities.YourNewsTopicsActivity
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment
import com.evrerel.flagship.features.notification.NotificationsFragment
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment
import com.evrerel.android.commons.config.Constants
import com.selrator.content.ContentManager
import com.google.android.material.button.MaterialButton
import com.selrator.yournews.NoTopicsFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class YourNewsTabTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = FileServer()

    @After fun stop() = server.stop()

    /**
     * Advances the main looper in 100 ms steps with short real sleeps for up to 10 seconds, so
     * work on other threads can post back. The result is a final check, so a timeout returns false
     * and the caller's assertTrue fails.
     */
    private fun idleUntil(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return check()
    }

    /**
     * Walks the view tree depth first and skips any view that is not shown, children included, so
     * text in hidden views never matches.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun segmentsShowTheirContentAndNoTopicsContinueOpensTheTopicPicker() {
        // a downloaded config whose Your News feed is served here
        File(folder.root, "yournews").writeText("""{"name":"Your News","checksum":"y1","regions":{"main-content":{"items":[
            {"item_type":"chain","items":[{"item_type":"column","dimensions":{"medium":12},"items":[
             {"item_type":"homepage/story","items":[{"sub_item_type":"primary","headline":{"text":"Lakers win in Sacramento"},
              "link":{"url":"/lakers","type":"article"}}]}]}]}]}}}""")
        // The feed file exists before the server starts on port 0. start returns the chosen port,
        // which the config URL below uses.
        val port = server.start(folder.root, 0)
        val app = RuntimeEnvironment.getApplication() as LatApp
        val json = app.resources.openRawResource(R.raw.config).bufferedReader().use { JSONObject(it.readText()) }
        // Only yourNewsURL is changed in the parsed bundled config before it is saved in the app's
        // files directory.
        File(app.filesDir, "config_config.json").writeText(json.put("yourNewsURL", "http://127.0.0.1:$port/yournews").toString())
        // Reloading makes the new URL take effect before MainActivity is built.
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)

        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val manager = main.supportFragmentManager
        fun segment() = manager.findFragmentById(R.id.fragmentContainer)
        fun tap(id: Int) {
            main.findViewById<android.view.View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        // Opens the tab with id 5 through its index in the panel; !! fails the test if no such tab
        // exists.
        panel.getChildAt(panel.indexOfTabId(5)!!).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(manager.findFragmentById(R.id.content) is SegmentControlFragment)
        assertEquals("Your News", main.title)

        // For You without followed topics: the no-topics screen, whose continue opens the picker
        assertTrue(segment() is NoTopicsFragment)
        tap(R.id.btn_continue)
        val picker = shadowOf(main).nextStartedActivity
        assertEquals(YourNewsOnBoardingActivity::class.java.name, picker.component!!.className)
        assertTrue(picker.getBooleanExtra("from_no_topics_screen", false))
        // topics viewed and saved there return to this screen, with no second main screen
        val onboarding = Robolectric.buildActivity(YourNewsOnBoardingActivity::class.java, picker).setup().get()
        onboarding.findViewById<View>(R.id.lr_view_topics).performClick()
        onboarding.findViewById<View>(R.id.btnContinue).performClick()
        assertTrue(onboarding.isFinishing)
        // generateSequence drains every activity the main screen started until it returns null, so
        // exactly one YourNewsTopicsActivity may appear and nothing else.
        assertEquals(listOf(YourNewsTopicsActivity::class.java.name),
            generateSequence { shadowOf(main).nextStartedActivity }.map { it.component!!.className }.toList())

        tap(R.id.segment_saved)
        assertTrue(segment() is SavedArticlesFragment)

        // with followed topics For You shows the stories of the feed of those topics
        main.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
            .putStringSet("selected_topics", setOf("Lakers", "California")).apply()
        tap(R.id.segment_for_you)
        val stories = segment() as SingleSectionFrontFragment
        // The fragment is created with the section name app/stories as its argument.
        assertEquals("app/stories", stories.requireArguments().getString(SingleSectionFrontFragment.BUNDLE_NAME_KEY))
        assertTrue(main.findViewById<MaterialButton>(R.id.segment_for_you).isChecked)
        // The stories load from the local server asynchronously, so the check waits until the
        // headline from the feed file is visible.
        assertTrue(idleUntil { "Lakers win in Sacramento" in texts(stories.requireView()) })
        // Each followed topic becomes a path, Lakers as /sports/lakers and California as
        // /california. The paths are joined by a comma into the topics parameter of the configured
        // URL.
        assertEquals("http://127.0.0.1:$port/yournews?topics=/california,/sports/lakers", stories.pageManager!!.urlFor("app/stories"))

        // the main screen left while the Alerts segment shows
        tap(R.id.segment_alerts)
        assertTrue(segment() is NotificationsFragment)
        // Taking the activity through pause, stop and destroy must complete without an exception.
        screen.pause().stop().destroy()
    }

    @Test
    fun swipedSavedArticleIsRemovedWithItsUndoBar() {
        val saved = listOf("https://site.test/x/storm-hits-coast.html", "https://site.test/x/rain-returns.html")
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(ContentManager.PREFS, Context.MODE_PRIVATE)
        // commit writes synchronously, unlike apply, so the saved set is stored before
        // MainActivity is built.
        prefs.edit().putStringSet(ContentManager.KEY_SAVED, saved.toSet()).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        panel.getChildAt(panel.indexOfTabId(5)!!).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.segment_saved).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SavedArticlesFragment
        val list = fragment.recyclerView
        // Three child views are expected for the two saved articles before the swipe.
        assertTrue(idleUntil { list.childCount == 3 })

        // a swipe to the right across the first row
        val row = list.getChildAt(0)
        // The first item's URL is noted before the swipe so the remaining saved set can be
        // computed afterwards.
        val first = fragment.adapter.items[0].url
        val down = SystemClock.uptimeMillis()
        // All events share one down time and run along the row's vertical centre. at is the offset
        // in milliseconds from that down time.
        fun send(action: Int, x: Int, at: Long) =
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x.toFloat(), row.top + row.height / 2f, 0))
        send(MotionEvent.ACTION_DOWN, 5, 0)
        // Ten moves start from x=5, each list.width/11 further and 20 ms later, followed by an up
        // near the right edge at 220 ms. With a width of 1100, the moves reach x=1005.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, 5 + step * list.width / 11, step * 20L)
        send(MotionEvent.ACTION_UP, list.width - 5, 220)
        assertTrue(idleUntil { fragment.undoSnackbar?.isShown == true })
        assertEquals("Undo", fragment.undoSnackbar!!.view.findViewById<TextView>(R.id.snackbar_action).text.toString())

        // the undo time over, the article is no longer saved and the bar goes
        assertTrue(idleUntil { fragment.adapter.items.size == 1 })
        // The stored set must lose exactly the swiped article's URL and nothing else.
        assertEquals(saved.toSet() - first, prefs.getStringSet(ContentManager.KEY_SAVED, null))
        assertTrue(idleUntil { fragment.undoSnackbar?.isShown != true })
    }
}
