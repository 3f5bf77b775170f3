/*
 * Fills one notification row that carries an image. It takes the same headline, blurb, sent-time,
 * section, background and click steps as the plain row. It also loads the notification's image URL
 * through the image loader the adapter supplies.
 */
package com.evrerel.flagship.features.notification

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.content.notifications.NotificationModel
import com.evrerel.view.ImageStreamModule
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import java.text.SimpleDateFormat

class NotificationItemImageHolder(view: View, val imageLoader: AnimatedImageLoader) :
    RecyclerView.ViewHolder(view) {

    val imagePanel: ImageStreamModule = itemView.findViewById(R.id.sf_module_phone_panel)

    fun bind(
        notification: NotificationModel,
        clickListener: NotificationClickListener?,
        nightMode: Boolean,
        format: SimpleDateFormat
    ) {
        imagePanel.setNightMode(nightMode)
        Log.i("zl9", "set text notification.notificationData.headline " + notification.notificationData.headline)
        imagePanel.setHeadline(notification.notificationData.headline)
        imagePanel.setBlurb(notification.title)
        // A null label, for sends more than two days old, leaves the time unset.
        val sentTime = formatSentTime(notification.time.time, format, itemView.context)
        if (sentTime != null) {
            imagePanel.setTime(sentTime)
        }
        imagePanel.setSectionType(notification.notificationData.type)
        // Turned off before the URL is set, so this load does not animate.
        imagePanel.imageView.animateOnLoad = false
        imagePanel.imageView.setImageUrl(notification.imageUrl, imageLoader, false, true)
        val backgroundColor = notificationBackgroundColor(nightMode, notification.notificationData.isRead)
        itemView.setBackgroundColor(itemView.context.getColor(backgroundColor))
        // Replaced on each bind, so a recycled row reports the notification it currently shows.
        itemView.setOnClickListener { clickListener?.onNotificationClicked(notification) }
    }
}
