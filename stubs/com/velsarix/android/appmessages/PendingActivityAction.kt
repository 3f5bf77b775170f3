// Stand-in for the Velsarix push SDK (com.velsarix.android.appmessages.PendingActivityAction).
package com.velsarix.android.appmessages

import android.app.Activity
import com.velsarix.android.SdkActivityTracker

/** An action waiting for an activity: it runs once, then drops its registration under [token]. */
class PendingActivityAction(val action: (Activity) -> Unit, val token: String) : (Activity) -> Unit {
    private var done = false

    override fun invoke(activity: Activity) {
        synchronized(this) {
            if (done) return
            done = true
        }
        SdkActivityTracker.activityCallbacks.remove(token)
        action(activity)
    }
}
