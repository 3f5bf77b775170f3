/*
 * Shows notifications in a RecyclerView, where the runtime type of each entry in items decides its
 * row: image notification, plain notification, footer or no-alerts message. getItemViewType maps
 * an entry to a view-type code, and onCreateViewHolder inflates the matching holder.
 * onBindViewHolder then hands that holder the entry's model with the shared listener, night flag
 * and time format.
 */
package com.evrerel.flagship.features.notification

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import java.text.SimpleDateFormat
import java.util.Locale

class NotificationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<NotificationAdapterItem>()

    /**
     * Read only when a row is bound, so rows already on screen change colors only after they are
     * rebound.
     */
    var nightMode = false
    /**
     * Shared by every bound row and gives times such as "3:05 PM" in US form, whatever the device
     * locale.
     */
    val timeFormat = SimpleDateFormat("h:mm a", Locale.US)
    var clickListener: NotificationClickListener? = null
    var footerClickListener: NotificationFooterClickListener? = null
    internal var showFooter = false
    internal var imageLoader: AnimatedImageLoader? = null

    init {
        Handler(Looper.getMainLooper())
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Stable ids are turned on in init, so each item's id must be unique and must not change while
     * the item stays in the list.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    /**
     * Any entry that is not an image, footer or no-alerts item falls to the plain layout, and
     * onBindViewHolder then casts it to NotificationItem.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is NotificationItemImage -> VIEW_TYPE_ITEM_IMAGE
            is NotificationFooter -> VIEW_TYPE_FOOTER
            is NotificationNoAlerts -> VIEW_TYPE_NO_ALERTS
            else -> VIEW_TYPE_ITEM
        }
    }

    /**
     * Each cast holds because the holder was created for the view type that getItemViewType
     * derived from the same entry. Footer holders get no binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationHolder) {
            val item = items[position] as NotificationItem
            val model = item.model
            holder.bind(
                model,
                clickListener,
                nightMode,
                timeFormat
            )
        } else if (holder is NotificationItemImageHolder) {
            val item = items[position] as NotificationItemImage
            val model = item.model
            holder.bind(
                model,
                clickListener,
                nightMode,
                timeFormat
            )
        } else if (holder is NotificationNothingHolder) {
            holder.textView.setTextColor(  holder.itemView.context.resources.getColor(if (nightMode) R.color.notifications_text_color_night else R.color.notifications_text_color))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> NotificationHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.notification_item, parent, false)
            )
            VIEW_TYPE_FOOTER -> NotificationFooterHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.notification_bottom_bar, parent, false)
            )
            VIEW_TYPE_NO_ALERTS -> NotificationNothingHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.notification_nothing, parent, false)
            )
            // Throws if imageLoader is still null when the first image row is created, so it must
            // be set before image items appear.
            VIEW_TYPE_ITEM_IMAGE -> NotificationItemImageHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.notification_item_image, parent, false),imageLoader ?: throw IllegalStateException("image loader hasn't been provided")
            )
            else -> NotificationHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.notification_item, parent, false)
            )
        }
    }

    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_FOOTER = 1
        private const val VIEW_TYPE_NO_ALERTS = 2
        private const val VIEW_TYPE_ITEM_IMAGE = 3
    }
}
