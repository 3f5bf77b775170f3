/*
 * Follows the flow after a purchase made while signed out. The blocking screen is launched from
 * its own launcher intent with a null argument and told to prompt for a login. That sets RESULT_OK
 * and starts ThankYouActivity. The started intent builds the thank-you screen, whose texts and
 * visible parts are checked. Its login link must then start LoginActivity and finish the thank-you
 * screen.
 */
package com.main.paywall.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThankYouActivityTest {

    @Test
    fun purchaseWithoutLoginThanksAndAsksForALogin() {
        val paywall = Robolectric.buildActivity(BlockingActivity::class.java,
            BlockingActivity.getLauncherIntent(RuntimeEnvironment.getApplication(), null)).setup().get()
        // Called directly; no billing flow runs in this test.
        paywall.updateUIPromptingLoginPostPurchase()
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).resultCode)
        val next = shadowOf(paywall).nextStartedActivity
        assertEquals(ThankYouActivity::class.java.name, next.component!!.className)

        // Built from the intent the blocking screen started, extras included.
        val thanks = Robolectric.buildActivity(ThankYouActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(thanks.getString(R.string.thankyou_title_subscribed_not_logged_in),
            thanks.findViewById<TextView>(R.id.generic_title).text.toString())
        assertEquals(thanks.getString(R.string.thankyou_text_subscribed_not_logged_in),
            thanks.findViewById<TextView>(R.id.description_text).text.toString())
        assertEquals(View.VISIBLE, thanks.findViewById<View>(R.id.login_container).visibility)
        assertEquals(View.GONE, thanks.findViewById<View>(R.id.purchase_link).visibility)
        assertEquals(thanks.getString(R.string.skip), thanks.findViewById<TextView>(R.id.skip_text_below_register).text.toString())

        // log in opens the login screen on its login view and closes this one
        thanks.findViewById<View>(R.id.login_link).performClick()
        val login = shadowOf(thanks).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Using -1 as the default makes a missing extra fail the check rather than pass it.
        assertEquals(0, login.getIntExtra(LoginActivity.VIEW_TYPE, -1))
        assertTrue(thanks.isFinishing)
    }
}
