/*
 * Walks from the main screen's settings icon to the settings list, and from one row to its web
 * page. The test marks the reader onboarded and grants the notification permission so that
 * MainActivity opens directly, clicks the icon, and builds the SettingsActivity that the click
 * started. It then reads the platform PreferenceScreen's root adapter, which lists categories and
 * rows in display order, checks every key and the login row's title, and simulates an item click
 * on the privacy row.
 */
package com.dorbeza.activities

import android.Manifest
import android.content.Context
import android.preference.Preference
import android.view.View
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.fragments.SettingsFragment
import com.selrator.webview.WebViewActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun settingsIconOpensTheRowsAndARowOpensItsPage() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
            .putBoolean("your_news_on_boarded", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_settings).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        assertEquals(app.getString(R.string.settings_toolbar_title), settings.findViewById<TextView>(R.id.title_text).text.toString())
        // SettingsFragment is a platform fragment, so it is found through fragmentManager and not
        // through the support manager.
        val fragment = settings.fragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment
        val rows = fragment.preferenceScreen.rootAdapter
        // Each adapter position holds a Preference, category headers included, so index 1 is the
        // first row under the account category.
        val shown = (0 until rows.count).map { rows.getItem(it) as Preference }
        assertEquals(listOf("prefCatAccount", "prefLogin", "prefResetPassword", "prefCatSubscriptions", "prefBuySubscription",
            "prefCatSubscriptionType", "prefSubscriptionType", "prefCatOffline", "prefOfflineReading",
            "prefOfflineReadingPreferences", "prefDownloadNow", "prefCatSupport", "prefContactUs", "prefLoginFaq",
            "prefLoginHelp", "prefCatAbout", "prefFAQ", "prefPrivacyAndTerms", "prefTermsOfService"), shown.map { it.key })
        assertEquals(app.getString(R.string.pref_signin_or_create_account), shown[1].title.toString())

        // a tap on "Privacy policy" opens its page in the web view screen
        fragment.preferenceScreen.onItemClick(null, null, shown.indexOfFirst { it.key == "prefPrivacyAndTerms" }, 0)
        val page = shadowOf(settings).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(app.getString(R.string.pref_privacy_and_terms_url), page.getStringExtra("web_url_param"))
    }
}
