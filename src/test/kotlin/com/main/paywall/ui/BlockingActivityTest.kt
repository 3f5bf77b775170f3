/*
 * Drives the main screen into the paywall and then to the paywall's purchase offers, using the
 * real app under Robolectric. Before MainActivity is built, the test sets the onboarding flag and
 * grants notification permission. It then taps the eNewspaper tab and uses the started intent to
 * build the BlockingActivity that was launched. Main-looper idles after each step let posted UI
 * work and fragment transactions run before any views are checked.
 */
package com.main.paywall.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorbeza.LatApp
import com.dorbeza.activities.MainActivity
import com.main.paywall.PaywallHelper
import com.main.paywall.util.Common
import com.selrator.NavigationPanelView
import com.spreedinc.providers.talrotia.ladailynews.R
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

@RunWith(RobolectricTestRunner::class)
class BlockingActivityTest {

    @Test
    fun eNewspaperTabIsBlockedAndWithNoStoreTheReaderStaysUnpaid() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
            .putBoolean("your_news_on_boarded", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        // The tab is found by its label and clicked through the panel child at the same index,
        // which relies on children and tabs being in the same order.
        panel.getChildAt(panel.tabs.indexOfFirst { it.label == "eNewspaper" }).performClick()
        val blocked = shadowOf(main).nextStartedActivity
        assertEquals(BlockingActivity::class.java.name, blocked.component!!.className)
        // A serializable extra tells the blocking screen which view to show; SubscriberOnly leads
        // to the subscriber-only message checked below.
        assertEquals(Common.BlockingViewType.SubscriberOnly, blocked.getSerializableExtra(BlockingActivity.VIEW_TYPE))

        // Built from the captured intent, so it receives the same extras.
        val paywall = Robolectric.buildActivity(BlockingActivity::class.java, blocked).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.paywall_subscriber_only), paywall.findViewById<TextView>(R.id.paywall_message).text.toString())
        assertEquals(View.VISIBLE, paywall.findViewById<View>(R.id.action_log_in).visibility)

        // subscribe shows the offers, but with no store none come and nothing is bought
        paywall.findViewById<View>(R.id.action_subscribe).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(paywall.fragmentManager.findFragmentById(R.id.fragment_container) is BuySubscriptionFragment)
        // With no billing store in the test environment no offers load, so the monthly option
        // stays hidden.
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.action_monthly).visibility)
        // Called directly because the button is hidden. The attempt must end without starting any
        // activity and without granting premium.
        paywall.subsOptionsPurchase("lat_monthly")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(paywall).nextStartedActivity)
        assertFalse(PaywallHelper.getInstance().isPremiumUser)

        paywall.onBackPressed()
        assertTrue(paywall.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paywall).resultCode)
    }
}
