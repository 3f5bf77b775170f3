@file:JvmName("NotificationHolderKt")

package com.evrerel.flagship.features.notification

import android.content.Context
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Returns a label for sends from today, yesterday or two days ago, otherwise null. It compares
 * days of the week only.
 */
internal fun formatSentTime(
    timeMillis: Long,
    timeFormat: SimpleDateFormat,
    context: Context
): String? {
    val days = arrayOf(
        "Sunday",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday"
    )
    // Despite its name, yesterday holds the sent time.
    val today = Calendar.getInstance()
    val yesterday = Calendar.getInstance()
    yesterday.timeInMillis = timeMillis
    val todayDay = today.get(Calendar.DAY_OF_WEEK)
    val yesterdayDay = yesterday.get(Calendar.DAY_OF_WEEK)

    return if (todayDay == yesterdayDay) {
        context.getString(R.string.notification_sent_at) + " " + timeFormat.format(yesterday.time)
    } else if (todayDay - yesterdayDay == 1 || (todayDay + 7 - yesterdayDay == 1)) {
        context.getString(R.string.notification_sent_yesterday) + " " + timeFormat.format(yesterday.time)
    } else if (todayDay - yesterdayDay == 2 || (todayDay + 7 - yesterdayDay == 2)) {
        // DAY_OF_WEEK 1..7 maps to days index 0..6.
        context.getString(R.string.notification_sent) + " " + days[yesterdayDay - 1] + " at " + timeFormat.format(yesterday.time)
    } else {
        null
    }
}
