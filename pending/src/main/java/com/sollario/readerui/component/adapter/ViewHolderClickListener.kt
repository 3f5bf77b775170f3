package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.readerui.component.viewholder.ContentViewHolder

/**
 * The buttons of a list's date picker row; the action says which: 0 steps the date back, 1 steps
 * it forward (both go to the adapter's date picker listener), 2 clears the date (the list then
 * refreshes without it).
 */
class ViewHolderClickListener(
    private val adapter: BasicDownloadableContentAdapter<*, *>,
    private val holder: ContentViewHolder,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0, 1 -> {
                val first = holder.datePickerButton1Text ?: return
                val second = holder.datePickerButton2 ?: return
                adapter.datePickerClickListener?.onDatePickerClick(first, second, action == 1)
            }
            2 -> {
                adapter.dateFormat = null
                adapter.runRefreshCallback()
            }
            else -> throw IllegalStateException("Unknown date picker action $action")
        }
    }
}
