/*
 * Stores alerts as a string set of Gson JSON texts and reads them back into NotificationData;
 * saveAll rewrites the whole set from getAll, with changed entries swapped in by notifId.
 */
package com.ixtania.pushnotifications

import android.content.Context
import com.evrerel.flagship.content.notifications.NotificationData
import com.google.gson.Gson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The received push alerts, kept as JSON texts in the "PUSH_PREFS" preferences
 * ("KEY_NOTIFICATIONS"), newest first when read.
 */
class PushAlertsStorage(val context: Context) {

    private val gson = Gson()

    fun toJson(data: NotificationData): String = gson.toJson(data)

    /** Replaces the kept alerts with these JSON texts. */
    fun saveNotifications(notifications: Set<String>) {
        // The set is copied before it is stored, and apply writes the file in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY_NOTIFICATIONS, HashSet(notifications)).apply()
    }

    /**
     * Writes back changed alerts (values of [changed], e.g. marked read): each replaces the kept
     * alert with its notifId; the other kept alerts stay as they are.
     */
    fun saveAll(changed: Map<*, *>) {
        // Values that are not NotificationData are ignored; if two changed alerts share a notifId,
        // the later one wins.
        val updates = changed.values.filterIsInstance<NotificationData>().associateBy { it.notifId }
        // Only kept alerts are rewritten, so a changed alert with no kept match is not added, and
        // texts that failed to parse drop out of the stored set.
        saveNotifications(getAll().map { toJson(updates[it.notifId] ?: it) }.toSet())
    }

    /** The kept alerts, newest first; texts that do not parse are skipped. */
    fun getAll(): List<NotificationData> {
        val stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(KEY_NOTIFICATIONS, emptySet()) ?: emptySet()
        return stored.mapNotNull {
            try {
                gson.fromJson(it, NotificationData::class.java)
            } catch (e: RuntimeException) {
                null
            }
        }.sortedByDescending { it.timestamp ?: "" }
    }

    /** An alert's time as the inbox shows it, e.g. "Jan 5, 2:30 PM"; unreadable times as they are. */
    fun formatTimestamp(timestamp: String?): String {
        if (timestamp == null) return ""
        return try {
            // A new SimpleDateFormat on each call means no formatter is shared between threads.
            val date = SimpleDateFormat(PushNotificationFactory.TIMESTAMP_PATTERN, Locale.US).parse(timestamp)
            if (date == null) timestamp else SimpleDateFormat("MMM d, h:mm a", Locale.US).format(date)
        } catch (e: ParseException) {
            timestamp
        }
    }

    companion object {
        const val PREFS = "PUSH_PREFS"
        const val KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS"
    }
}
