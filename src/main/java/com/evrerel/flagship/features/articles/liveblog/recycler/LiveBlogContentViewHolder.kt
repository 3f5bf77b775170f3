/*
 * Finds the date, author and nested post list views of one live blog entry row, and turns an
 * entry's timestamp into relative text. The adapter calls formatTimeAgo on every bind and again
 * after each item update, so the label is recomputed from the current clock each time.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import java.util.concurrent.TimeUnit

class LiveBlogContentViewHolder(
    itemView: View,
    val helper: RecyclerAdapterHelper
) :
    RecyclerView.ViewHolder(itemView) {
    val timeAgoView: TextView = itemView.findViewById(R.id.postDateTimeAgo)
    val dateView: TextView = itemView.findViewById(R.id.postDate)
    val authorView: TextView = itemView.findViewById(R.id.postAuthor)
    val itemsRecyclerView: RecyclerView = itemView.findViewById(R.id.liveBlogPostItemsRV)

    companion object {
        // Reports only the largest whole unit that is at least one, counting a month as 30 days
        // and a year as 365; for example, 45 days gives "1 month ago" and 10 days gives "10 days
        // ago".
        fun formatTimeAgo(timestamp: Long): String {
            val now = System.currentTimeMillis()
            val duration = now - timestamp

            val seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
            val hours = TimeUnit.MILLISECONDS.toHours(duration)
            val days = TimeUnit.MILLISECONDS.toDays(duration)
            val weeks = days / 7
            val months = days / 30
            val years = days / 365

            // A future timestamp gives a negative duration, so no unit is positive and the result
            // is "just now".
            return when {
                years > 0 -> "$years ${if (years == 1L) "year" else "years"} ago"
                months > 0 -> "$months ${if (months == 1L) "month" else "months"} ago"
                days > 0 -> "$days ${if (days == 1L) "day" else "days"} ago"
                hours > 0 -> "$hours ${if (hours == 1L) "hour" else "hours"} ago"
                minutes > 0 -> "$minutes ${if (minutes == 1L) "minute" else "minutes"} ago"
                seconds > 0 -> "a few seconds ago"
                else -> "just now"
            }
        }
    }

}
