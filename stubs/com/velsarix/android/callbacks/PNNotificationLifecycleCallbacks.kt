// Stand-in for the Velsarix push SDK (com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks).
package com.velsarix.android.callbacks

import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNNotificationInteraction

/** The app's hooks for pushes the SDK receives and the user opens. */
interface PNNotificationLifecycleCallbacks {
    fun onNotificationReceived(data: PNNotification)

    /** Returns true when the app handled the open itself. */
    fun onNotificationOpened(url: String, interaction: PNNotificationInteraction): Boolean
}
