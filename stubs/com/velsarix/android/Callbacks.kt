// Stand-in for the Velsarix push SDK's app hooks (com.velsarix.android.TransformerCallback and
// com.velsarix.android.EventHandlerCallback).
package com.velsarix.android

import androidx.core.app.NotificationCompat
import com.velsarix.android.models.PNNotification

/** Lets the app change a push's system notification before the SDK posts it. */
class TransformerCallback(val transformer: (NotificationCompat.Builder, PNNotification) -> NotificationCompat.Builder)

/** Receives the SDK's events by name ("notification_received", "notification_opened") with properties. */
class EventHandlerCallback(val handler: (String, Map<String, Any?>) -> Unit)
