/*
 * Resolves a tracker by checking whether the context itself implements SectionsTrackerProvider.
 */
package com.evrerel.flagship.features.sections.tracking

import android.content.Context

/** Finds the sections tracker for a context: its host's (a SectionsTrackerProvider), else the app-wide one. */
object SectionTrackerFactory {
    /**
     * Every context without a provider gets this one instance from getTracker, so those contexts
     * all share one lastTracked.
     */
    private val shared = SectionsTracker()

    /**
     * On fallback, getTracker returns the shared instance while create makes a new one.
     */
    @JvmStatic
    fun getTracker(context: Context?): SectionsTracker =
        (context as? SectionsTrackerProvider)?.getSectionsTracker() ?: shared

    /** A tracker of the context's host, or a new one. */
    @JvmStatic
    fun create(context: Context?): SectionsTracker =
        (context as? SectionsTrackerProvider)?.getSectionsTracker() ?: SectionsTracker()
}
