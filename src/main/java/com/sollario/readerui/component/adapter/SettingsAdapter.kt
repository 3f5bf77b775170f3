/*
 * Renders a list of SettingItem rows in three layouts. getItemViewType and getLayout must use the
 * same numbering: 1 for a toggle row, 2 for a row with custom text and 0 for a plain row.
 * getViewHolder connects each holder's switch to the shared click listener. onBindViewHolder fills
 * the row from its item and stores the adapter position under tag_metaPosition on both the row and
 * the switch. Errors while binding are caught and reported through NewsstandManager rather than
 * thrown.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.component.viewholder.SettingViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

internal class SettingsAdapter (listener: View.OnClickListener?) :
    BaseRecyclerViewAdapter(listener) {

    /**
     * isToggle is checked first, so an item that is both a toggle and has custom text gets type 1
     * and the toggle layout. A null list or a null item falls through to type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item: SettingItem? = items?.get(position) as SettingItem?

        if (item != null) {
            when {
                item.isToggle -> return 1
                item.hasCustomText -> return 2
            }
        }

        return 0
    }

    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.ps_item_setting_toggle
            2 -> R.layout.ps_item_setting_customtext
            else -> R.layout.ps_item_setting
        }
    }

    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder? {
        val holder = SettingViewHolder(view, mItemClickListener)
        holder.init(view)
        // Toggle changes are passed on to the item click listener
        holder.toggleSwitch?.setOnCheckedChangeListener { buttonView, _ -> mItemClickListener?.onClick(buttonView) }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val settingHolder = holder as SettingViewHolder
        try
        {
            val item: SettingItem? = items?.get(position) as SettingItem?
            settingHolder.itemView.setTag(R.id.tag_metaPosition, position)
            
            if (item != null)
            {
                // The icon is hidden on every bound row, whatever the item holds.
                settingHolder.icon?.visibility = View.GONE
                settingHolder.title?.setText(item.title)
                settingHolder.description?.text = item.description

                if (item.showNextIcon)
                {
                    // Visibility is written only when it differs from the wanted state.
                    if (settingHolder.nextIcon?.visibility != View.VISIBLE)
                    {
                        settingHolder.nextIcon?.visibility = View.VISIBLE
                    }
                }
                else if (settingHolder.nextIcon?.visibility == View.VISIBLE)
                {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout.
                    settingHolder.nextIcon?.visibility = View.INVISIBLE
                }

                if (settingHolder.toggleSwitch != null)
                {
                    settingHolder.toggleSwitch?.setTag(R.id.tag_metaPosition, position)
                    // The listener is removed before isChecked is set, so restoring a recycled
                    // switch's state for the new item does not fire a click. The listener is then
                    // attached again.
                    settingHolder.toggleSwitch?.setOnCheckedChangeListener(null)
                    settingHolder.toggleSwitch?.isChecked = item.isToggleChecked
                    settingHolder.toggleSwitch?.setOnCheckedChangeListener { buttonView, _ -> mItemClickListener?.onClick(buttonView) }
                }
                if (item.hasCustomText)
                {
                    // The text comes from calling the item's provider at bind time. A null
                    // provider sets the text to null.
                    settingHolder.customText?.text = item.customTextProvider?.invoke()
                }
            }
        }
        catch (err: Throwable)
        {
            // Any failure inside the try, including a failed cast of the list entry to
            // SettingItem, is wrapped and reported. The row keeps whatever was set before the
            // failure.
            val contentErr = ContentException(ContentException.Reason.EXCEPTION, "SettingsAdapter")
            contentErr.setInternalException(err)
            NewsstandManager.reportException(contentErr)
        }
    }
}
