/*
 * Keeps Marfeel tracking state in memory: pages are recorded only after both
 * initializeMarfeelTracking and setConsent(true), in either order, and calls made before both are
 * dropped, not queued.
 */
package com.ixtania.android_google_analytics

import android.content.Context
import android.util.Log

/**
 * Marfeel page tracking: the page the reader is on, the reader's type, and the reader's consent;
 * nothing is tracked without consent or before [initializeMarfeelTracking].
 */
class MarfeelAnalytics {

    /** What kind of reader is reading. */
    enum class UserTypeEnum {
        ANONYMOUS,
        LOGGED_IN,
        SUBSCRIBER
    }

    var initialized = false
        private set
    var hasConsent = false
        private set
    var userType = UserTypeEnum.ANONYMOUS
        private set
    /** The page being tracked, or null. */
    var currentPage: String? = null
        private set

    fun initializeMarfeelTracking(context: Context) {
        // The context is not used; only the flag is set.
        initialized = true
    }

    fun setConsent(consent: Boolean) {
        hasConsent = consent
        // Withdrawing consent also forgets the current page; granting it does not restore one.
        if (!consent) currentPage = null
    }

    fun setUserType(type: UserTypeEnum) {
        userType = type
    }

    /** Starts tracking a page (an article or a screen); ignored without consent. */
    fun trackNewPage(url: String) {
        if (!initialized || !hasConsent) return
        currentPage = url
        // The user type in the log is whatever setUserType last set, ANONYMOUS by default.
        Log.d(TAG, "page $url as $userType")
    }

    fun stopTracking() {
        currentPage = null
    }

    private companion object {
        const val TAG = "MarfeelAnalytics"
    }
}
