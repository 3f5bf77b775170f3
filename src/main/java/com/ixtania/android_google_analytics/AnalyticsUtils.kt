/*
 * Sends each tracked action to Firebase Analytics through Ga4Analytics and, for page-like actions,
 * also to MarfeelAnalytics. Screen and article methods build a Bundle of string parameters, log it
 * under a fixed event name, then mark the page in Marfeel; plain events go to Firebase only. The
 * Marfeel tracker lives in the companion object, so every AnalyticsUtils shares its consent, init
 * state, user type and current page, while each instance gets its own Ga4Analytics.
 */
package com.ixtania.android_google_analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

/**
 * The app's analytics in one place: Google Analytics 4 events, screen and article views, the
 * reader's id and type (also for Marfeel page tracking).
 */
class AnalyticsUtils(val context: Context) {

    /**
     * Created per instance from the given context; if Firebase cannot start, its calls are dropped
     * instead of thrown.
     */
    @JvmField
    val analytics = Ga4Analytics(context)

    /** BlueConic: profile keys and the article views its recommendations learn from. */
    val blueConic = BlueConicUtils()

    /** The screen tracker (the same analytics). */
    val tracker: AnalyticsUtils
        get() = this

    /**
     * Points at the companion's single instance, so setting consent or initializing through one
     * AnalyticsUtils affects all of them.
     */
    val marfeelAnalytics: MarfeelAnalytics = sharedMarfeel

    fun setUserId(userId: String) {
        analytics.setUserId(userId)
    }

    fun setUserType(type: MarfeelAnalytics.UserTypeEnum) {
        marfeelAnalytics.setUserType(type)
        // The enum name is lowercased for the property, so LOGGED_IN is sent as "logged_in".
        analytics.setUserProperty(PROPERTY_USER_TYPE, type.name.lowercase())
    }

    /** Tags the reader with the app that reports (site code and tracker type of [GAAnalytics]). */
    fun setGA4UserProperty() {
        // Reads the static GAAnalytics fields at call time, so they must be set before this runs
        // or the properties get their unset values.
        analytics.setUserProperty(PROPERTY_SITE, GAAnalytics.siteCode)
        analytics.setUserProperty(PROPERTY_GA_TYPE, GAAnalytics.gaType)
    }

    /** The reader's sign-in id (or device-based anonymous id) as a user property. */
    fun setAuth0UserProperty(userId: String) {
        analytics.setUserProperty(PROPERTY_AUTH0_ID, userId)
    }

    fun trackScreenView(screenName: String, activity: Activity, params: Map<String, String?>) {
        val bundle = Bundle()
        bundle.putString("screen_name", screenName)
        bundle.putString("screen_class", activity.javaClass.simpleName)
        // Extra params are put after the two fixed keys, so a params entry named "screen_name" or
        // "screen_class" replaces them.
        params.forEach { (k, v) -> bundle.putString(k, v) }
        analytics.logEvent(bundle, "screen_view")
        marfeelAnalytics.trackNewPage(screenName)
    }

    /** A screen view of a screen that is no activity of its own (a tab, a dialog). */
    fun trackScreen(screenName: String) {
        val bundle = Bundle()
        bundle.putString("screen_name", screenName)
        analytics.logEvent(bundle, "screen_view")
        marfeelAnalytics.trackNewPage(screenName)
    }

    /**
     * The action is both the Firebase event name and the event_action parameter; nothing reaches
     * Marfeel.
     */
    fun trackEvent(category: String, action: String) {
        val bundle = Bundle()
        bundle.putString("event_category", category)
        bundle.putString("event_action", action)
        analytics.logEvent(bundle, action)
    }

    fun trackArticleView(
        contentTitle: String?,
        url: String?,
        slug: String?,
        byline: String?,
        dateline: String?,
        section: String? = null
    ) {
        val bundle = Bundle()
        bundle.putString("content_title", contentTitle)
        bundle.putString("page_url", url)
        bundle.putString("slug", slug)
        bundle.putString("byline", byline)
        bundle.putString("dateline", dateline)
        // Without a section the slug stands in, so slug "sports" with no section logs section
        // "sports".
        bundle.putString("section", section ?: slug)
        analytics.logEvent(bundle, "article_view")
        // Marfeel tracks the article by URL, and an article with no URL goes to Firebase only.
        if (url != null) marfeelAnalytics.trackNewPage(url)
    }

    fun stopTracking() {
        // Clears only Marfeel's current page; Firebase is not affected.
        marfeelAnalytics.stopTracking()
    }

    fun trackGamesTrendingTap(games: List<*>, gamesUrl: String?) {
        val bundle = Bundle()
        bundle.putString("event_category", "Games")
        bundle.putString("games_url", gamesUrl)
        // Only the list's size is sent; its items are not read.
        bundle.putInt("games_count", games.size)
        analytics.logEvent(bundle, "GamesTrendingTap")
    }

    /** An article read in the e-newspaper: its edition's date, publication, section and page, byline and name. */
    fun sendNewspaperArticleViewEvent(
        date: String?,
        publicationName: String?,
        sectionName: String?,
        pageNumber: String?,
        byline: String?,
        articleName: String?
    ) {
        val bundle = Bundle()
        bundle.putString("edition_date", date)
        bundle.putString("publication_name", publicationName)
        bundle.putString("section", sectionName)
        bundle.putString("page_number", pageNumber)
        bundle.putString("byline", byline)
        bundle.putString("content_title", articleName)
        analytics.logEvent(bundle, "newspaper_article_view")
    }

    private companion object {
        const val PROPERTY_USER_TYPE = "user_type"
        const val PROPERTY_SITE = "site_code"
        const val PROPERTY_GA_TYPE = "ga_type"
        const val PROPERTY_AUTH0_ID = "auth0_user_id"

        /** One Marfeel tracking session for the whole app. */
        val sharedMarfeel = MarfeelAnalytics()
    }
}
