/*
 * Builds the settings menu list by turning each item into a numeric view type, a layout and a
 * matching view holder. getItemViewType reads a ToolbarItem's type string, button flag and state
 * URL to pick a code from 0 to 9. getLayout and getViewHolder map those same codes to a layout and
 * a holder class. Text size slider holders are recorded as they are created so that
 * onAdapterDestroyed can reset them and release them.
 */
package com.sollario.timessdk.ui.adapter

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.viewholder.SettingsMenuButtonViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuDebugViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuDividerViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuEditTextViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuRadioGroupViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuTextSizeSliderViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuTextViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuToggleViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

class SettingsAdapter : BaseRecyclerViewAdapter() {

    /**
     * Read only in onBindViewHolder, where it decides whether each row except the last is marked
     * as selected.
     */
    var dividersEnabled = false
    /**
     * Holds every slider holder this adapter has created, since the RecyclerView may create
     * several. It is emptied only in onAdapterDestroyed.
     */
    val mSliderHolders = ArrayList<SettingsMenuTextSizeSliderViewHolder>()

    /**
     * The checks run in order, so a known type string wins over isButton. For example, a
     * ToolbarItem with no matching type, isButton not true and an empty or null state URL gets 6.
     * Items that are not ToolbarItems get 0, and so does any exception, such as an index out of
     * range.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            items?.let {
                it[position].let { item ->
                    if (item !is ToolbarItem) {
                        return 0
                    }
                    when {
                        item.type == "editView" -> return 5
                        item.type == "textView" -> return 4
                        item.type == "debugDetails" -> return 3
                        item.type == "toggleItem" -> return 2
                        item.type == "divider" -> return 7
                        item.type == "textsizeslider" -> return 8
                        item.type == "radioGroup" -> return 9
                        item.isButton == true -> return 1
                        TextUtils.isEmpty(item.state?.url) -> return 6
                        else -> return 0
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return 0
    }

    /**
     * The parameter receives the view type codes from getItemViewType, not a list position. Codes
     * 1 to 9 have their own layouts, and 0 or any unknown code uses the plain menu item layout.
     */
    override fun getLayout(position: Int): Int {
        return when (position) {
            1 -> R.layout.viewholder_settings_menu_button_item
            2 -> R.layout.viewholder_settings_menu_toggle_item
            3 -> R.layout.viewholder_settings_menu_debug_item
            4 -> R.layout.viewholder_settings_menu_view_text
            5 -> R.layout.viewholder_settings_menu_view_edittext
            6 -> R.layout.viewholder_settings_menu_noimage_item
            7 -> R.layout.viewholder_settings_menu_divider
            8 -> R.layout.viewholder_settings_menu_textsizeslider
            9 -> R.layout.viewholder_settings_menu_radio_group
            else -> R.layout.viewholder_settings_menu_item
        }
    }

    /**
     * Code 6 has no branch of its own, so no-image rows use SettingsMenuViewHolder with the layout
     * from getLayout. Returns null when view is null or a constructor throws.
     */
    override fun getViewHolder(view: View?, viewType: Int): RecyclerView.ViewHolder? {
        try {
            if (view != null) {
                return when (viewType) {
                    1 -> SettingsMenuButtonViewHolder(view, mItemClickListener)
                    // The toggle holder is the only one built without the adapter's click
                    // listener.
                    2 -> SettingsMenuToggleViewHolder(view, null)
                    3 -> SettingsMenuDebugViewHolder(view, mItemClickListener)
                    4 -> SettingsMenuTextViewHolder(view, mItemClickListener)
                    5 -> SettingsMenuEditTextViewHolder(view, mItemClickListener)
                    7 -> SettingsMenuDividerViewHolder(view, mItemClickListener)
                    8 -> {
                        var holder = SettingsMenuTextSizeSliderViewHolder(view, mItemClickListener)
                        mSliderHolders.add(holder)
                        // trimToSize only shrinks the list's spare capacity and leaves its
                        // contents unchanged.
                        mSliderHolders.trimToSize()
                        holder
                    }
                    9 -> SettingsMenuRadioGroupViewHolder(view, mItemClickListener)
                    else -> SettingsMenuViewHolder(view, mItemClickListener)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    /**
     * The super call runs first. Then each recorded slider is reset and the list is cleared so
     * that no holder stays referenced after the adapter is destroyed. A throw partway through
     * skips the clear.
     */
    override fun onAdapterDestroyed() {
        super.onAdapterDestroyed()
        try {
            if (mSliderHolders.size > 0) {
                // reset the views on the menu item, to reset the views like slider etc
                for (holder in mSliderHolders) {
                    holder.reset()
                }

                // clear the array
                mSliderHolders.clear()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val settingsMenuViewHolder = holder as SettingsMenuButtonViewHolder
        try {
            items?.let {
                // With dividersEnabled true and five items, positions 0 to 3 get selected = true
                // and position 4 gets false. With dividers off, every row gets false.
                it[position]?.let { item ->
                    // if the divider is enabled, set the item state to not-last-item
                    settingsMenuViewHolder.selected = dividersEnabled && position != (itemCount - 1)

                    settingsMenuViewHolder.bindDataToViewHolder(item, position)
                    // Runs after the data bind, so the views reflect the item and the selected
                    // flag just set.
                    settingsMenuViewHolder.refreshViews()
                }
            }
        } catch (t: Throwable) {
            // Bind failures are reported through ReaderManager rather than printed, unlike the
            // other methods here.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
