/*
 * Holds the formatter that stamps received alerts, built from the same pattern that
 * PushAlertsStorage parses.
 */
package com.ixtania.pushnotifications

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * How received pushes are stamped: [dateFormat] writes the time an alert came in, in the form
 * that [PushAlertsStorage.formatTimestamp] reads.
 */
class PushNotificationFactory {
    val dateFormat = SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US)

    companion object {
        // Changing this changes both how stored times are written and how they are read.
        const val TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"
    }
}
