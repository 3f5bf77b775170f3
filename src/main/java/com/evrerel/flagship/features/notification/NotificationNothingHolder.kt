/*
 * Holds the text view of the no-alerts row, and the adapter sets its color for night or day mode.
 */
package com.evrerel.flagship.features.notification

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R

class NotificationNothingHolder(view: View) :
    RecyclerView.ViewHolder(view) {
    val textView = itemView.findViewById(R.id.text) as TextView

}
