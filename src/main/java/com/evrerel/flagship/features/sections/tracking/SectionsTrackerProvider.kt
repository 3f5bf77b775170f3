/*
 * SectionTrackerFactory casts a context to this type to find its tracker.
 */
package com.evrerel.flagship.features.sections.tracking

/** Host that hands out the app's sections tracker. */
interface SectionsTrackerProvider {
    fun getSectionsTracker(): SectionsTracker
}
