/*
 * Drives SocialWebLoginActivity, reached through the paywall manager's web-view login intent,
 * through the end of a social sign-in. The activity's WebViewClient lets ordinary pages load but
 * intercepts the close page. If that page carries an account id in its query, the activity shows a
 * signing-in progress dialog and calls the sign-in API; otherwise it goes straight to the failure
 * dialog. Both tests read the dialogs through Robolectric's shadows and idle the main looper so
 * results can arrive.
 */
package com.dorbeza.paywall.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.main.paywall.PaywallHelper
import com.main.paywall.ui.LoginActivity
import com.selrator.IMainApp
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowProgressDialog

@RunWith(RobolectricTestRunner::class)
class SocialWebLoginActivityTest {

    @Test
    fun aFinishedWebLoginThatTheApiRefusesEndsCancelledAfterTheFailureIsShown() {
        val app = RuntimeEnvironment.getApplication()
        val login = Robolectric.buildActivity(LoginActivity::class.java).get()
        // The LoginActivity is only created, never set up; it serves here just as the context for
        // building the intent.
        val intent = (app as IMainApp).client.paywallManager.getWebViewLoginIntent(login, "FACEBOOK_WEBVIEW")
        assertEquals(SocialWebLoginActivity::class.java.name, intent.component!!.className)

        // Until a sign-in succeeds, the activity's result stays RESULT_CANCELED.
        val social = Robolectric.buildActivity(SocialWebLoginActivity::class.java, intent).setup().get()
        val web = social.findViewById<WebView>(R.id.wvSocial)
        assertTrue(web.settings.javaScriptEnabled)
        assertNull(shadowOf(web).lastLoadedUrl) // it loads nothing itself: it waits for the login's close page
        assertEquals(Activity.RESULT_CANCELED, shadowOf(social).resultCode)

        // other pages load in the view; the close page with the account id signs in through the API
        assertFalse(social.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/login.html"))
        // The close page carrying masterId is intercepted, returning true, and starts the
        // signing-in progress dialog.
        assertTrue(social.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/assets/modalClose.html?masterId=m1"))
        val progress = ShadowProgressDialog.getLatestDialog() as android.app.ProgressDialog
        assertEquals(app.getString(R.string.subscription_signing_in), shadowOf(progress).message.toString())

        // nothing answers the API here: the failure is shown and OK leaves, still cancelled
        var failure: AlertDialog? = null
        // The API answer arrives asynchronously, so the loop polls up to 100 times, 50 ms apart,
        // idling the main looper each round until a failure dialog appears.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            failure = ShadowAlertDialog.getLatestDialog() as? AlertDialog
            if (failure != null) break
            Thread.sleep(50)
        }
        // The progress dialog must be dismissed by the time the failure is shown.
        assertFalse(progress.isShowing)
        assertEquals(app.getString(R.string.subscription_failed_msg), failure!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click's effect is handled on the main looper, so the looper is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(social.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(social).resultCode)
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn)
    }

    @Test
    fun aClosePageWithoutAnAccountShowsTheFailure() {
        val app = RuntimeEnvironment.getApplication()
        val login = Robolectric.buildActivity(LoginActivity::class.java).get()
        val intent = (app as IMainApp).client.paywallManager.getWebViewLoginIntent(login, "FACEBOOK_WEBVIEW")
        val social = Robolectric.buildActivity(SocialWebLoginActivity::class.java, intent).setup().get()
        val web = social.findViewById<WebView>(R.id.wvSocial)

        // the login page closes with no account id (the user left it): no sign-in starts
        assertTrue(social.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/assets/modalClose.html"))
        shadowOf(Looper.getMainLooper()).idle()
        val failure = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.subscription_failed_msg), failure.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
