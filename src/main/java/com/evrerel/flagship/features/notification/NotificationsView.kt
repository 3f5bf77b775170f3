/*
 * A RecyclerView that shows the inbox through its own NotificationAdapter. setItems rebuilds the
 * adapter's rows from the alerts and refreshes them, while setNightMode and setClickListener pass
 * settings to the adapter. setItems adds the footer row only while showFooter is true.
 */
package com.evrerel.flagship.features.notification

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader

/**
 * The alerts inbox's list: a row per alert (with its image when it has one), a row saying there
 * are none when the list is empty, and, when [showFooter] is set, a footer under the last row.
 */
class NotificationsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    val notificationAdapter = NotificationAdapter()

    var showFooter: Boolean
        get() = notificationAdapter.showFooter
        set(value) {
            notificationAdapter.showFooter = value
        }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = notificationAdapter
    }

    fun setClickListener(listener: NotificationClickListener?) {
        notificationAdapter.clickListener = listener
    }

    fun setItems(items: List<AlertItem>, imageLoader: AnimatedImageLoader) {
        // The loader is set before the rows are rebuilt, so rows bound after the refresh load
        // their images with it.
        notificationAdapter.imageLoader = imageLoader
        val rows = notificationAdapter.items
        // The adapter's own list is cleared in place, so no earlier rows stay behind.
        rows.clear()
        for (item in items) {
            // An alert whose imageUrl is null or empty gets a plain row, otherwise an image row.
            rows.add(if (item.model.imageUrl.isNullOrEmpty()) NotificationItem(item.model) else NotificationItemImage(item.model))
        }
        // The no-alerts row is added only when no alerts were given, and the footer follows it, so
        // an empty inbox with showFooter has two rows.
        if (rows.isEmpty()) {
            rows.add(NotificationNoAlerts())
        }
        if (showFooter) {
            rows.add(NotificationFooter())
        }
        // This is a full refresh, since any row may have changed.
        notificationAdapter.notifyDataSetChanged()
    }

    fun setNightMode(nightMode: Boolean) {
        notificationAdapter.nightMode = nightMode
        // Every row is rebound, so its colours follow the new mode.
        notificationAdapter.notifyDataSetChanged()
    }
}
