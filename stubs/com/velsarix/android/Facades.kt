// Stand-in for the Velsarix push SDK's facades that in-app message scripts reach
// (com.velsarix.android.PushNotifications, UserProfile, EComm).
package com.velsarix.android

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import java.util.concurrent.ConcurrentHashMap

/** The app's push state. */
class PushNotifications(val context: Context) {
    fun areEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/** Attributes of the user, kept on the device. */
class UserProfile {
    private val attributes = ConcurrentHashMap<String, String>()

    fun setAttribute(name: String, value: String) {
        attributes[name] = value
    }

    fun getAttribute(name: String): String? = attributes[name]
}

/** E-commerce events; there is no service to send them to, so they are logged only. */
class EComm {
    fun trackEvent(name: String, json: String) {
        log.debug("[ecomm] $name $json")
    }
}
