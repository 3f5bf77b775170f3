/*
 * Builds the sent-time label that both notification row holders use. It checks whether the send
 * time falls on today, one day back or two days back, by calendar day in the device's default time
 * zone.
 */
@file:JvmName("NotificationHolderKt")

package com.evrerel.flagship.features.notification

import android.content.Context
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Returns a label for sends from today, yesterday or two days ago, otherwise null. It compares
 * calendar days.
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
    val today = Calendar.getInstance()
    val yesterday = Calendar.getInstance()
    yesterday.timeInMillis = timeMillis
    val yesterdayDay = yesterday.get(Calendar.DAY_OF_WEEK)
    val oneDayBefore = Calendar.getInstance()
    // add rolls the year, so on January 1 this becomes December 31 of the prior year, and the YEAR
    // check in isSameDay still matches.
    oneDayBefore.add(Calendar.DAY_OF_YEAR, -1)
    val twoDaysBefore = Calendar.getInstance()
    twoDaysBefore.add(Calendar.DAY_OF_YEAR, -2)

    return if (isSameDay(today, yesterday)) {
        context.getString(R.string.notification_sent_at) + " " + timeFormat.format(yesterday.time)
    } else if (isSameDay(oneDayBefore, yesterday)) {
        context.getString(R.string.notification_sent_yesterday) + " " + timeFormat.format(yesterday.time)
    } else if (isSameDay(twoDaysBefore, yesterday)) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes days. A
        // Monday send seen on a Wednesday gives days[1], "Monday". The day names and "at" stay in
        // English while the prefix comes from resources.
        context.getString(R.string.notification_sent) + " " + days[yesterdayDay - 1] + " at " + timeFormat.format(yesterday.time)
    } else {
        null
    }
}

private fun isSameDay(a: Calendar, b: Calendar): Boolean =
    a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
        a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
