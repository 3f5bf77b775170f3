/*
 * Sends screen views and section-front opens to one AnalyticsUtils built on the application
 * context, and holds a SectionsTracker for section fronts to use.
 */
package com.selrator

import android.app.Activity
import android.content.Context
import com.evrerel.flagship.features.sections.tracking.SectionsTracker
import com.ixtania.android_google_analytics.AnalyticsUtils

/**
 * The app's tracking of its screens: section views and opened section fronts go to analytics;
 * the section fronts' own views go to [sectionsTracker].
 */
class AppTracking(context: Context) {

    val analytics = AnalyticsUtils(context.applicationContext ?: context)

    val sectionsTracker = SectionsTracker()

    /** A section shown on the main screen: its location (name), type (hierarchy) and ad unit. */
    fun trackSectionView(activity: Activity, location: String?, type: String?, ad: String?) {
        // A null location is reported as "section"; the content type and ad unit go as extra
        // parameters, null values included.
        analytics.trackScreenView(location ?: "section", activity, mapOf("content_type" to type, "ad_unit" to ad))
    }

    /** A section front opened from the given event (a menu tap, a link, ...). */
    fun onSectionFrontOpened(activity: Activity, sectionFront: String, event: String, source: String) {
        // The section front's name is the event category; an empty event name becomes
        // "section_front_open".
        analytics.trackEvent(sectionFront, event.ifEmpty { "section_front_open" })
    }
}
