// Stand-in for the Velsarix push SDK's activity tracking (com.velsarix.android.SdkActivityTracker,
// PendingActivityCallback).
package com.velsarix.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

/** Told each time an activity comes to the front. */
fun interface OnActivityCallback {
    fun onActivity(activity: Activity)
}

/** Knows the activity in front and tells the registered [activityCallbacks] when it changes. */
class SdkActivityTracker : Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        activityCallbacks.values.toList().forEach { it.onActivity(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        /** The tracker the started SDK registered, or null before that. */
        @JvmStatic
        var instance: SdkActivityTracker? = null

        @JvmStatic
        val activityCallbacks: MutableMap<String, OnActivityCallback> = ConcurrentHashMap()
    }
}

/** Runs a pending action on the next activity that comes to the front. */
class PendingActivityCallback(val action: (Activity) -> Unit) : OnActivityCallback {
    override fun onActivity(activity: Activity) = action(activity)
}
