/*
 * Each non-null Tracking passed to track is remembered and logged under TAG at info level.
 * Subclasses can override track, because both the class and the method are open.
 */
package com.evrerel.flagship.features.sections.tracking

import android.util.Log
import com.evrerel.flagship.features.sections.model.Tracking

/**
 * Tracks views of section fronts by their tracking values (page name, section, subsection, content
 * type). Analytics SDKs are not wired here, so views are written to the log; lastTracked keeps the
 * last one.
 */
open class SectionsTracker {
    var lastTracked: Tracking? = null
        private set

    open fun track(tracking: Tracking?) {
        // A null tracking leaves lastTracked unchanged and logs nothing.
        tracking ?: return
        lastTracked = tracking
        Log.i(TAG, "section view: page=${tracking.pageName} section=${tracking.section} subsection=${tracking.subsection} type=${tracking.contentType}")
    }

    companion object {
        const val TAG = "SectionsTracker"
    }
}
