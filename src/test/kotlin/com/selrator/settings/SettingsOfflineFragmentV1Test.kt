package com.selrator.settings

import android.app.Activity
import android.preference.PreferenceCategory
import android.preference.PreferenceManager
import com.selrator.TestCoreApp
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class SettingsOfflineFragmentV1Test {

    private fun open(activity: Activity): SettingsOfflineFragmentV1 {
        val fragment = SettingsOfflineFragmentV1()
        activity.fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun showsASwitchPerSectionAndKeepsTheChoice() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var fragment = open(activity)
        val category = fragment.findPreference("prefCatOfflineSections") as PreferenceCategory
        val switches = (0 until category.preferenceCount).map { category.getPreference(it) as WlSwitchPreferenceV1 }
        assertEquals(listOf("/homepage", "/california", "/sports", "/entertainment"), switches.map { it.key })
        assertEquals(listOf("Top", "California", "Sports", "Entertainment"), switches.map { it.title.toString() })
        assertTrue(switches.all { it.isChecked })
        // the text appearances come from the preference style (styleable indices 31 and 32)
        assertEquals(R.style.PreferenceTitleText, switches[0].titleAppearance)
        assertEquals(R.style.PreferenceSummaryText, switches[0].summaryAppearance)

        // a tap on the first switch (row 1, after the category header) turns it off and keeps that
        fragment.preferenceScreen.onItemClick(null, null, 1, 0)
        assertFalse(switches[0].isChecked)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("/homepage", true))

        fragment = open(activity)
        val reopened = fragment.findPreference("/homepage") as WlSwitchPreferenceV1
        assertFalse(reopened.isChecked)
        assertTrue((fragment.findPreference("/sports") as WlSwitchPreferenceV1).isChecked)
    }
}
