/*
 * Builds settings rows from Setting values and checks three things: the fields they copy, the
 * defaults they keep and the text appearances they apply. For the category, onBindViewHolder runs
 * on a hand-made holder whose only child is the title view, so the test can read the styled text
 * directly.
 */
package com.selrator.settings

import android.text.Spanned
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceViewHolder
import com.evrerel.text.WpTextAppearanceSpan
import com.selrator.config.Setting
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WlPreferenceTest {

    @Test
    fun rowsFromConfigTakeTheirTextsFlagsAndAppearances() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val row = WlPreference(activity, Setting("prefDownloadNow", title = "Download now",
            summary = "Plain text", enabled = false))
        assertEquals("Download now", row.title)
        assertEquals("Plain text", row.summary)
        assertFalse(row.isEnabled)
        assertTrue(row.isSelectable) // not set in the config: the default stays
        assertFalse(row.isIconSpaceReserved)
        assertEquals(R.style.PreferenceTitleText, row.titleAppearance)
        assertEquals(R.style.PreferenceSummaryText, row.summaryAppearance)

        // A CATEGORY setting goes through WlPreferenceCategory, which takes its own title
        // appearance.
        val category = WlPreferenceCategory(activity, Setting("prefCatAbout", title = "About", settingsType = Setting.Type.CATEGORY))
        assertEquals(R.style.PreferenceCategoryTitleText, category.titleAppearance)
        val title = TextView(activity).apply { id = android.R.id.title }
        // createInstanceForTests wraps the layout. The TextView carries android.R.id.title so that
        // the binding finds it.
        category.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(LinearLayout(activity).apply { addView(title) }))
        // the category appearance asks for all caps, and the text carries the appearance's span
        assertEquals("ABOUT", title.text.toString())
        val spans = (title.text as Spanned).getSpans(0, title.text.length, WpTextAppearanceSpan::class.java)
        assertEquals(1, spans.size)
        // This is 14 sp converted to pixels through scaledDensity, with half a pixel allowed for
        // rounding.
        assertEquals(14f * activity.resources.displayMetrics.scaledDensity, spans[0].textSize.toFloat(), 0.5f)
    }
}
