/*
 * Copies the reader's sign-in and subscriber state from PaywallHelper, and the stored analytics
 * consent, into the BlueConic profile as "true" or "false" strings.
 */
package com.main.paywall.util

import android.content.Context
import com.blueconic.BlueConicClient
import com.main.paywall.PaywallHelper

/**
 * Keeps the reader's BlueConic profile in step with the app: signed in or not, subscriber or not,
 * and the analytics consent the privacy settings stored.
 */
object MainControllerUtils {

    /**
     * Writes the profile values; consentUpdated is true right after the reader answered the
     * consent screen, which the profile then notes too.
     */
    @JvmStatic
    fun setBlueConicProfileProperties(context: Context?, consentUpdated: Boolean?) {
        if (context == null) return
        val paywallHelper = PaywallHelper.getInstance()
        // Consent is read from the "ConsentPrefs" file; if it was never stored, it counts as
        // false.
        val consent = context.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE)
            .getBoolean("consentEnabled", false)
        val client = BlueConicClient.getInstance()
        client.setProfileValue("logged_in", paywallHelper.isUserLoggedIn.toString())
        client.setProfileValue("subscriber", paywallHelper.isPremiumUser.toString())
        client.setProfileValue("analytics_consent", consent.toString())
        // Null and false both skip the timestamp; true writes the current time in epoch
        // milliseconds as a string.
        if (consentUpdated == true) {
            client.setProfileValue("consent_updated", System.currentTimeMillis().toString())
        }
    }
}
