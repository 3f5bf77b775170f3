/*
 * Reads the TC string from the default shared preferences on first use and caches it.
 */
package com.sollario.timessdk.sdk.manager

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The reader's view of the user's privacy consent: the consent string the consent tool saved
 * (IAB TCF), kept once read; set cachedConsent to null to read it again.
 */
class ConsentManager(val context: Context) {

    var cachedConsent: String? = null

    /**
     * A missing string caches null, so every read goes back to the preferences until a string has
     * been saved.
     */
    val consent: String?
        get() = cachedConsent ?: PreferenceManager.getDefaultSharedPreferences(context)
            .getString(KEY_TC_STRING, null).also { cachedConsent = it }

    companion object {
        const val KEY_TC_STRING = "IABTCF_TCString"
    }
}
