/*
 * Checks that the offline-section switches and the list of sections to sync agree. The test writes
 * a downloaded sections bar with one extra section into filesDir and reloads it. It then opens
 * Settings from MainActivity and walks into the offline preferences by tapping rows. tap finds a
 * row's position in the screen's root adapter by its key, clicks it as the list would, and then
 * idles the looper so the fragment change completes.
 */
package com.selrator.settings

import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceScreen
import android.view.View
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.dorbeza.activities.SettingsActivity
import com.dorbeza.fragments.SettingsFragment
import com.evrerel.android.commons.config.Constants
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsOfflineFragmentV1Test {

    private fun tap(screen: PreferenceScreen, key: String) {
        val rows = screen.rootAdapter
        // first throws when no row has the key, which fails the test.
        screen.onItemClick(null, null, (0 until rows.count).first { (rows.getItem(it) as Preference).key == key }, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tickedSectionsAreTheOnesTheSyncDownloads() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        // the sections bar the app downloaded after its first start: one section more, never stored as chosen or not
        val bar = JSONObject(app.resources.openRawResource(R.raw.section_bar_config).bufferedReader().readText())
        bar.getJSONArray("children").put(JSONObject(mapOf("id" to "/opinion", "name" to "Opinion", "path" to "/opinion", "type" to "page-builder")))
        File(app.filesDir, "config_sections_bar_config.json").writeText(bar.toString())
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.SECTIONS_BAR_CONFIG)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_settings).performClick()
        // The settings activity is built from the intent the click started, as if the system had
        // launched it.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // These are framework android.preference fragments, so the plain fragmentManager is used,
        // not the support one.
        val rows = (settings.fragmentManager.findFragmentById(R.id.fragment_container) as SettingsFragment).preferenceScreen
        tap(rows, "prefOfflineReading") // offline reading on opens its preferences
        tap(rows, "prefOfflineReadingPreferences")

        val fragment = settings.fragmentManager.findFragmentById(R.id.fragment_container) as SettingsOfflineFragmentV1
        val category = fragment.findPreference("prefCatOfflineSections") as PreferenceCategory
        // Every entry in the category must be a WlSwitchPreferenceV1; otherwise the cast fails the
        // test.
        val switches = (0 until category.preferenceCount).map { category.getPreference(it) as WlSwitchPreferenceV1 }
        fun ticked() = switches.filter { it.isChecked }.map { it.key }
        fun synced() = app.contentManager.getSectionsToSync().map { it.sectionId }
        assertEquals(listOf("Top", "California", "Sports", "Entertainment", "Opinion"), switches.map { it.title.toString() })
        // the first start chose Top and California (the sync config's); the new section shows ticked
        assertEquals(listOf("/homepage", "/california", "/opinion"), ticked())
        // synced reads contentManager directly, so this comparison ties the switches to the real
        // sync list.
        assertEquals(ticked(), synced())

        // a tap on Opinion turns it off, and the sync leaves it out
        tap(fragment.preferenceScreen, "/opinion")
        assertEquals(listOf("/homepage", "/california"), ticked())
        // The lists still match after the tap, so toggling a switch updates the sync list at once.
        assertEquals(ticked(), synced())
    }
}
