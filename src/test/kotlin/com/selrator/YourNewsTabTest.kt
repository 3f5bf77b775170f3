package com.selrator

import android.content.Context
import android.os.Looper
import com.dorbeza.activities.MainActivity
import com.dorbeza.activities.YourNewsOnBoardingActivity
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment
import com.google.android.material.button.MaterialButton
import com.selrator.yournews.NoTopicsFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YourNewsTabTest {

    @Test
    fun segmentsShowTheirContentAndNoTopicsContinueOpensTheTopicPicker() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = main.supportFragmentManager
        fun segment() = manager.findFragmentById(R.id.fragmentContainer)
        fun tap(id: Int) {
            main.findViewById<android.view.View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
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

        tap(R.id.segment_saved)
        assertTrue(segment() is SavedArticlesFragment)

        // with a followed topic For You shows the topics' stories
        main.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
            .putStringSet("selected_topics", setOf("/california")).apply()
        tap(R.id.segment_for_you)
        val stories = segment() as SingleSectionFrontFragment
        assertEquals("app/stories", stories.requireArguments().getString(SingleSectionFrontFragment.BUNDLE_NAME_KEY))
        assertTrue(main.findViewById<MaterialButton>(R.id.segment_for_you).isChecked)
    }
}
