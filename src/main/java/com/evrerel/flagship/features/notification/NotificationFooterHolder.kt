package com.evrerel.flagship.features.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder of the inbox's footer; the adapter binds nothing to it. */
class NotificationFooterHolder(view: View) : RecyclerView.ViewHolder(view)
