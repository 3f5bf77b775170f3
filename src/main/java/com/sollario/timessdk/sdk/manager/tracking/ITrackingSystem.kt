/*
 * Declares one tracking system: initialised with an activity, then given events with optional
 * parameters.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity

/** One analytics system the SDK tracks to: set up against the activity in front, then sent events. */
interface ITrackingSystem {
    fun init(activity: Activity)

    fun track(event: String?, params: HashMap<String, Any?>?)
}
