/*
 * Checks the what's-new dialogs that MainActivity shows when it is set up. The version dialog
 * appears once per version. Its continue button opens the what's-new article in
 * LatArticlesActivity, dismisses the dialog and records the version in default shared preferences,
 * so a later resume skips it. A downloaded config can enable a follow-up dialog with its own id,
 * text, button and show count. That dialog comes before the version dialog, and its continue
 * button runs its configured action.
 */
package com.dorbeza.whatsnew

import android.os.Looper
import android.preference.PreferenceManager
import com.dorbeza.LatApp
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.MainActivity
import com.evrerel.android.commons.config.Constants
import com.selrator.webview.WebViewActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WhatsNewTest {

    @Test
    fun dialogShowsOncePerVersionAndContinueOpensTheWhatsNewArticle() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val dialog = main.supportFragmentManager.findFragmentByTag("whatsnew_dialog") as WhatsNewFragment
        assertTrue(dialog.dialog!!.isShowing)

        dialog.continueButton.performClick()
        // The click's work runs through posted main-thread tasks, so the looper is drained before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val article = shadowOf(main).nextStartedActivity
        assertEquals(LatArticlesActivity::class.java.name, article.component!!.className)
        assertEquals("http://127.0.0.1:8080/whats-new", article.getStringExtra("ArticlesActivity.article"))
        assertNull(main.supportFragmentManager.findFragmentByTag("whatsnew_dialog"))
        // The shown flag is keyed by the version number, so raising the version integer makes the
        // dialog appear again.
        val version = main.resources.getInteger(R.integer.whats_new_version)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("key_whats_new_shown_version$version", false))

        // A resume is where the dialog would be offered again; the stored flag keeps it from
        // showing.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("whatsnew_dialog"))
    }

    @Test
    fun configuredFollowUpDialogComesFirstAndItsContinueOpensItsLink() {
        // a downloaded config that turns the follow-up dialog on, twice, with a link off the site
        val app = RuntimeEnvironment.getApplication() as LatApp
        // The bundled raw config is the base, so only the follow-up block differs from what the
        // app ships with.
        val config = app.resources.openRawResource(R.raw.config).bufferedReader().use { JSONObject(it.readText()) }
        config.put("whatsNewConfig", JSONObject("""{"enabled":true,"id":3,"timesToShow":2,"headline":"<b>Puzzles</b>",
            "message":"Daily games","buttonText":"Play","buttonAction":"url:https://games.example.org/daily"}"""))
        // The file is written under the name the config manager reads for CONFIG, and initConfig
        // is run again. The app then takes it as already downloaded before any activity is
        // created.
        File(app.filesDir, "config_config.json").writeText(config.toString())
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)

        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val manager = main.supportFragmentManager
        // While the follow-up is due, the version dialog is held back until the follow-up closes.
        assertNull(manager.findFragmentByTag("whatsnew_dialog"))
        val followUp = manager.findFragmentByTag("additional_whatsnew_dialog") as AdditionalWhatsNewFragment
        assertEquals("Play", followUp.continueButton.text.toString())

        // An action starting with "url:" opens its address in WebViewActivity rather than as an
        // article.
        followUp.continueButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://games.example.org/daily", web.getStringExtra("web_url_param"))
        assertFalse(followUp.isAdded)
        // then the version's own dialog follows; the follow-up comes once more, then no more
        assertTrue(manager.findFragmentByTag("whatsnew_dialog") is WhatsNewFragment)
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        (manager.findFragmentByTag("additional_whatsnew_dialog") as AdditionalWhatsNewFragment).continueButton.performClick()
        // With timesToShow at 2, the second showing and click use up the count, so the next resume
        // shows no follow-up.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(manager.findFragmentByTag("additional_whatsnew_dialog"))
    }
}
