/*
 * Both are fun interfaces, so Kotlin callers can pass a lambda wherever either listener is
 * expected.
 */
package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationModel

/** Told when the reader taps an alert in the inbox. */
fun interface NotificationClickListener {
    fun onNotificationClicked(notification: NotificationModel)
}

/** Told when the reader taps the inbox's footer. */
fun interface NotificationFooterClickListener {
    fun onFooterClicked()
}
