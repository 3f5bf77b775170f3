// Stand-in for the Velsarix push SDK's notification models (com.velsarix.android.models).
package com.velsarix.android.models

import kotlinx.serialization.json.JsonObject

/** A received push: what the SDK shows ([internals]) and the sender's extra data. */
data class PNNotification(
    val internals: NotificationInternals,
    val customData: JsonObject = JsonObject(emptyMap()),
) {
    fun notificationId(): Int = internals.id
}

/** The shown part of a push. */
data class NotificationInternals(val id: Int, val title: String? = null, val body: String? = null)

/** How a push was opened: the id of the tapped action, or null for a tap on the notification. */
data class PNNotificationInteraction(val actionId: String? = null)
