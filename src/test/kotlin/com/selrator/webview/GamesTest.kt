/*
 * Runs MainActivity under Robolectric against a config written into filesDir that adds one game,
 * then switches tabs through the navigation panel and checks which fragment fills R.id.content and
 * whether the toolbar shows. The main looper is drained after each click, lifecycle change or
 * recreate, so fragment transactions posted by those steps finish before anything is checked. The
 * local games() helper looks up the activity and landing fragment again on each call, so it keeps
 * working after recreate() swaps both for new instances.
 */
package com.selrator.webview

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.sections.SectionFrontsFragment
import com.selrator.NavigationPanelView
import com.selrator.games.GamesLandingPageFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GamesTest {

    @Test
    fun gamesTabPlaysTheGamesPageAndTheMenuGamesSectionListsTheConfiguredGames() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        // a downloaded config that lists the games
        val json = app.resources.openRawResource(R.raw.config).bufferedReader().use { JSONObject(it.readText()) }
        // put replaces any games array from the raw config, so the list holds exactly one entry;
        // the expected ["Crossword"] and the URL checked at the end both depend on it.
        json.put("games", JSONArray("""[{"title":"Crossword","url":"http://127.0.0.1:8080/games/crossword"}]"""))
        // The test relies on initConfig reading this file, so it must be written before the config
        // is loaded and before the activity is built.
        File(app.filesDir, "config_config.json").writeText(json.toString())
        val config = app.configManager!!
        config.configManager.initConfig(app, Constants.ConfigType.CONFIG)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val manager = main.supportFragmentManager
        val toolbar = main.findViewById<View>(R.id.toolbar)

        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        panel.getChildAt(panel.indexOfTabId(7)!!).performClick()
        // Without draining the looper the fragment transaction is still pending and the cast below
        // would see the previous fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val game = manager.findFragmentById(R.id.content) as GameWebViewFragment
        // The game page's URL comes from the app config's puzzmoGamesURL, not from the entry added
        // to the games list.
        assertEquals(config.appConfig.puzzmoGamesURL, game.gameURL)
        assertFalse(toolbar.isShown)

        // back in the app after leaving it on the games page: the first tab shows again
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, panel.activeTabId)
        assertTrue(manager.findFragmentById(R.id.content) is SectionFrontsFragment)

        // leaving the games page brings the toolbar back; the sections menu's games item lists the games
        panel.getChildAt(panel.indexOfTabId(1)!!).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(toolbar.isShown)
        // single throws unless exactly one menu section has the id games-landing.
        main.onSectionSelected(config.sectionsMenuConfig.sections.single { it.sectionId == "games-landing" })
        shadowOf(Looper.getMainLooper()).idle()
        fun games(): List<View> {
            val landing = screen.get().supportFragmentManager.findFragmentById(R.id.content) as GamesLandingPageFragment
            val list = landing.requireView().findViewById<RecyclerView>(R.id.games_list)
            // RecyclerView only creates child views during layout, so without measure and layout
            // childCount stays 0 and the list would look empty.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }
        assertEquals(listOf("Crossword"), games().map { it.findViewById<TextView>(R.id.game_title).text.toString() })

        // the page made anew by the system (after a rotation) still lists the games, and a tap plays one
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Crossword"), games().map { it.findViewById<TextView>(R.id.game_title).text.toString() })
        games().single().performClick()
        // The shadow records the started Intent, and the game's url is expected under the
        // web_url_param extra.
        assertEquals("http://127.0.0.1:8080/games/crossword", shadowOf(screen.get()).nextStartedActivity.getStringExtra("web_url_param"))
    }
}
