/*
 * Keeps the inbox's alert list in a LiveData that observers watch: reload reads every stored
 * alert, maps each to a NotificationModel whose timestamp the storage formats, and posts the whole
 * list at once.
 */
package com.evrerel.flagship.features.notification

import androidx.lifecycle.MutableLiveData
import com.evrerel.flagship.content.notifications.NotificationModel
import com.ixtania.pushnotifications.PushAlertsStorage

/** The received alerts as the inbox lists them; the push handling posts the kept list here. */
object NotificationsUtils {
    @JvmField
    val notificationsData = MutableLiveData<List<NotificationModel>>()

    /** Reads the kept alerts again (e.g. after some were marked read) and puts them in [notificationsData]. */
    @JvmStatic
    fun reload(storage: PushAlertsStorage) {
        // Set through value, so reload must run on the main thread; each call replaces the list
        // rather than adding to it.
        notificationsData.value = storage.getAll().map {
            NotificationModel(it.kicker, storage.formatTimestamp(it.timestamp), it.storyUrl, it, it.imageUrl)
        }
    }
}

/** The background colour resource of an inbox row: read alerts as shown ones, by day or night. */
fun notificationBackgroundColor(isNight: Boolean, isRead: Boolean): Int = itemColor(isNight, isRead)
