/*
 * Holder for one row of a settings list. It finds the icon, title, description, next-arrow icon,
 * toggle switch and custom text views, and any of them can be null when the row layout lacks it.
 * Binding values and handling clicks are left to the code that uses these fields.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

open class SettingViewHolder(itemView: View, recyclerClickListener: View.OnClickListener?) : BaseRecyclerViewVH(itemView!!, recyclerClickListener) {

    var icon: ImageView? = null
    var title: TextView? = null
    var description: TextView? = null
    var nextIcon: ImageView? = null
    var toggleSwitch: SwitchCompat? = null
    var customText: TextView? = null

    companion object {

    }

    /**
     * Final so subclasses cannot change the lookups; the itemView parameter shadows the property
     * of the same name, so all searches run on the passed view.
     */
    final override fun init(itemView: View) {
        super.init(itemView)
        try {
            icon = itemView.findViewById(R.id.ps_settings_icon)
            title = itemView.findViewById(R.id.ps_settings_title)
            description = itemView.findViewById(R.id.ps_settings_desc)
            nextIcon = itemView.findViewById(R.id.ps_settings_nextIcon)
            toggleSwitch = itemView.findViewById(R.id.ps_settings_toggleSwitch)
            customText = itemView.findViewById(R.id.ps_settings_customText)
        } catch (e: Throwable) {
            val ex = ContentException(ContentException.Reason.EXCEPTION, "SettingViewHolder")
            ex.internalException = e
            NewsstandManager.reportException(ex)
        }
    }

}
