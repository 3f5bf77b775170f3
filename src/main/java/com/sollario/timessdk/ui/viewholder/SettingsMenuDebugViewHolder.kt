/*
 * Shows a ToolbarItem's subItems as a nested vertical list inside one settings row. init sets up a
 * child RecyclerView with its own SettingsAdapter, turns dividers on and clears the row's own
 * click listener. bindDataToViewHolder runs the base styling and then loads the subItems into that
 * adapter. Clicks on sub-items are forwarded to the holder's mClickListener, and the sub-list is
 * refreshed afterwards.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.adapter.SettingsAdapter

open class SettingsMenuDebugViewHolder(view: View?, listener: View.OnClickListener?) :
    SettingsMenuButtonViewHolder(view, listener) {

    var adapter: SettingsAdapter? = null
    var recyclerView: RecyclerView? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    final override fun init(view: View?) {
        super.init(view)
        try {
            recyclerView = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.item_subItem_container)
            recyclerView?.run {
                // Vertical and not reversed, so subItems appear top to bottom in list order.
                this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            }

            adapter = SettingsAdapter().apply {
                // This first listener only passes clicks to mClickListener; each bind replaces it
                // with a wrapper that also refreshes the list.
                this.setItemClickListener(mClickListener)
                this@SettingsMenuDebugViewHolder.adapter = this
                this.dividersEnabled = true
                recyclerView?.adapter = this
            }
            // Removes the row's own click handler, so only the sub-items react to taps.
            view?.setOnClickListener(null)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    final override fun bindDataToViewHolder(data: Any?, position: Int) {
        super.bindDataToViewHolder(data, position)
        try {
            if (data is ToolbarItem) {
                //setup list items.
                adapter?.setItems(data.subItems)
                recyclerView?.run {
                    // Set on every bind. The wrapper calls mClickListener first and then
                    // notifyDataSetChanged, so changes that handler makes to the sub-items appear
                    // in the list.
                    this@SettingsMenuDebugViewHolder.adapter?.setItemClickListener(View.OnClickListener { clicked ->
                        mClickListener?.onClick(clicked)
                        this@SettingsMenuDebugViewHolder.adapter?.notifyDataSetChanged()
                    })

                    this.adapter = this@SettingsMenuDebugViewHolder.adapter
                }
                // Refresh after setItems so the new subItems are drawn even though the adapter was
                // already attached.
                adapter?.notifyDataSetChanged()
            }


            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }
}
