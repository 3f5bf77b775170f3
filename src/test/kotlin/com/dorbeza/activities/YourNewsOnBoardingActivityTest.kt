/*
 * Follows a first launch with no onboarded flag from the splash into the Your News onboarding
 * screen and out through each of its exits. The splash is started with the notification permission
 * granted and the looper advanced so that it hands off. The onboarding screen is built from that
 * intent, and its topics link and continue button are clicked in turn. After the preferences are
 * cleared, a second instance is left through skip. Both exits must set the onboarded flag, start
 * MainActivity and finish, and they differ only in the post_topic extra.
 */
package com.dorbeza.activities

import android.Manifest
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorbeza.LatApp
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class YourNewsOnBoardingActivityTest {

    @Test
    fun firstLaunchOnboardsThroughContinueOrSkipIntoTheMainScreen() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        val prefs = app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // No onboarded flag has been written in this test, so the splash chooses onboarding over
        // the main screen.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val start = shadowOf(app).nextStartedActivity
        assertEquals(YourNewsOnBoardingActivity::class.java.name, start.component!!.className)

        val onboarding = Robolectric.buildActivity(YourNewsOnBoardingActivity::class.java, start).setup().get()
        assertEquals(View.VISIBLE, onboarding.findViewById<View>(R.id.tvSkip).visibility)
        assertEquals(app.getString(R.string.subscription_prompt_continue),
            onboarding.findViewById<TextView>(R.id.btnText).text.toString())

        // "view topics" opens the picker for result 1
        onboarding.findViewById<View>(R.id.lr_view_topics).performClick()
        val picker = shadowOf(onboarding).nextStartedActivityForResult
        assertEquals(YourNewsTopicsActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(1, picker.requestCode)

        // continue ends onboarding and opens the main screen after the topics
        onboarding.findViewById<View>(R.id.btnContinue).performClick()
        assertTrue(prefs.getBoolean("your_news_on_boarded", false))
        val main = shadowOf(onboarding).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("post_topic", false))
        assertTrue(onboarding.isFinishing)

        // skipping counts as onboarded too
        prefs.edit().clear().commit()
        val skipped = Robolectric.buildActivity(YourNewsOnBoardingActivity::class.java, start).setup().get()
        skipped.findViewById<View>(R.id.tvSkip).performClick()
        assertTrue(prefs.getBoolean("your_news_on_boarded", false))
        val next = shadowOf(skipped).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Skip sends no post_topic extra at all, while continue sends it as true.
        assertFalse(next.hasExtra("post_topic"))
        assertTrue(skipped.isFinishing)
    }
}
