/*
 * Wraps FirebaseAnalytics so that a failure to get the instance leaves a null client and every
 * later call does nothing.
 */
package com.ixtania.android_google_analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's Google Analytics 4 (Firebase Analytics) events and user properties. Analytics never
 * breaks a screen: when Firebase is not set up, calls are logged and dropped.
 */
class Ga4Analytics(context: Context) {

    private val firebase: FirebaseAnalytics? = try {
        // Falls back to the given context when it has no application context.
        FirebaseAnalytics.getInstance(context.applicationContext ?: context)
    } catch (e: Exception) {
        Log.w(TAG, "Firebase Analytics unavailable: $e")
        null
    }

    fun logEvent(params: Bundle?, name: String) {
        // logEvent returns Unit, so the log line after ?: runs only when the client is null.
        firebase?.logEvent(name, params) ?: Log.d(TAG, "event $name $params")
    }

    fun setUserId(userId: String?) {
        firebase?.setUserId(userId)
    }

    fun setUserProperty(name: String, value: String?) {
        firebase?.setUserProperty(name, value)
    }

    private companion object {
        const val TAG = "Ga4Analytics"
    }
}
