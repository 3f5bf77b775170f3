/*
 * Formats millisecond timestamps as day, short month name and year in the device locale.
 */
package com.sollario.readerui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates as the newsstand's date picker shows them. */
object DateUtils {
    /** The day of a UTC timestamp (as the date picker gives it), e.g. "6 May 2024". */
    @JvmStatic
    fun formatTimestamp(timestampMillis: Long): String {
        // A new format is made on each call, because SimpleDateFormat keeps mutable state and must
        // not be shared between threads.
        val format = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        // UTC keeps the picker's day: formatted in local time, a midnight-UTC timestamp would show
        // the day before on a device west of UTC.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(timestampMillis))
    }
}
