/*
 * Checks the topics picker that the onboarding screen opens for a result: a tap toggles a topic,
 * and leaving through the back control reports whether the choice changed. tap lays out the
 * RecyclerView by hand so that its rows exist, and back reads the result intent. The tests read
 * the selection through PrefUtils and the GlobalAppSettings preferences. The first test returns
 * the result to the landing fragment; the second compares an untouched choice, one toggled twice
 * and one swapped for another topic.
 */
package com.dorbeza.activities

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.settings.PrefUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YourNewsTopicsActivityTest {

    /** Taps the name of the topic in the picker's list; returns its row. */
    private fun tap(picker: YourNewsTopicsActivity, name: String): View {
        val list = picker.findViewById<RecyclerView>(R.id.rv_interest_list)
        // Measuring and laying out the list at 1000 by 3000 pixels binds rows as children; only
        // attached children are searched, so first throws if the topic's row is not among them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.topicName).text == name }
        row.findViewById<TextView>(R.id.topicName).performClick()
        return row
    }

    private fun back(picker: YourNewsTopicsActivity): Boolean {
        picker.findViewById<View>(R.id.back).performClick()
        // Returns the topic_pref_change extra of the result, or false when it is absent.
        return shadowOf(picker).resultIntent.getBooleanExtra("topic_pref_change", false)
    }

    @Test
    fun aPickedTopicIsKeptAndReturnedToTheLanding() {
        val onboarding = Robolectric.buildActivity(YourNewsOnBoardingActivity::class.java).setup().get()
        onboarding.findViewById<View>(R.id.lr_view_topics).performClick()
        val request = shadowOf(onboarding).nextStartedActivityForResult

        // The picker is built from the request's own intent, so it sees whatever extras the
        // onboarding screen sent.
        val picker = Robolectric.buildActivity(YourNewsTopicsActivity::class.java, request.intent).setup().visible().get()
        val row = tap(picker, "Entertainment")
        assertTrue(row.findViewById<CheckBox>(R.id.topic_checkbox).isChecked)

        picker.findViewById<View>(R.id.back).performClick()
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertTrue(result.getBooleanExtra("topic_pref_change", false))
        assertEquals(1, result.getIntExtra("current_topics_count", 0))
        assertEquals(listOf("Entertainment"), PrefUtils.getSelectedTopics(picker))

        // the landing reloads the choice and counts it
        shadowOf(onboarding).receiveResult(request.intent, Activity.RESULT_OK, result)
        val landing = onboarding.supportFragmentManager.findFragmentById(R.id.interestlistFragment)
            as com.dorbeza.fragments.NewsSubscriptionLandingFragment
        assertEquals(1, landing.viewModel.countSelectedTopics())
    }

    @Test
    fun onlyAChangedChoiceCountsAsChangedAndTheOldOneIsKept() {
        // Each call builds a new picker, so each check starts from the saved selection.
        val open = { Robolectric.buildActivity(YourNewsTopicsActivity::class.java).setup().visible().get() }
        val context = open()
        // The first picker serves only as a context; Entertainment is saved as the starting choice
        // before any picker under test is built.
        PrefUtils.saveSelectedTopics(context, listOf("Entertainment"))
        assertFalse(back(open())) // nothing touched

        var picker = open()
        tap(picker, "Entertainment")
        tap(picker, "Entertainment")
        assertFalse(back(picker)) // picked and unpicked

        picker = open()
        tap(picker, "Entertainment")
        tap(picker, "Top Stories")
        assertTrue(back(picker)) // same count, other topic
        assertEquals(listOf("Top Stories"), PrefUtils.getSelectedTopics(picker))
        // selected_topics_init still holds the choice from before the swap, Entertainment, while
        // the selection itself now holds Top Stories.
        assertEquals(setOf("Entertainment"), context.getSharedPreferences("GlobalAppSettings", 0)
            .getStringSet("selected_topics_init", null))
    }
}
