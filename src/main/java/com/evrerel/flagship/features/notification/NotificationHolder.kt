/*
 * Fills one plain notification row. The headline, blurb, section type and, for recent sends, a
 * sent-time label go into the text panel, and the row background reflects night mode and read
 * state.
 */
package com.evrerel.flagship.features.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.content.notifications.NotificationModel
import com.evrerel.view.StreamModuleView
import java.text.SimpleDateFormat

class NotificationHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    val textPanel: StreamModuleView = itemView.findViewById(R.id.sf_module_text_panel)

    fun bind(
        notification: NotificationModel,
        clickListener: NotificationClickListener?,
        nightMode: Boolean,
        format: SimpleDateFormat
    ) {
        textPanel.setNightMode(nightMode)
        textPanel.setHeadline(notification.notificationData.headline)
        textPanel.setBlurb(notification.title)
        // Sends older than two days give null, and no time is set.
        val sentTime = formatSentTime(notification.time.time, format, itemView.context)
        if (sentTime != null) {
            textPanel.setTime(sentTime)
        }
        textPanel.setSectionType(notification.notificationData.type)
        val backgroundColor = notificationBackgroundColor(nightMode, notification.notificationData.isRead)
        itemView.setBackgroundColor(itemView.context.getColor(backgroundColor))
        // Set on every bind because holders are recycled, and the lambda captures this
        // notification, so a reused row reports the one it now shows.
        itemView.setOnClickListener { clickListener?.onNotificationClicked(notification) }
    }

}
