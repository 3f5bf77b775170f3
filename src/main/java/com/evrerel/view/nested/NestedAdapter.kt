/*
 * Adapts a ListView-style BaseAdapter to RecyclerView. Counts and view types come straight from
 * the list adapter. Each holder is an empty FrameLayout that receives whatever getView returns. A
 * data-set observer turns the list adapter's change events into notifyDataSetChanged. The attached
 * RecyclerView is remembered only to delay notices that arrive during layout. Clicks read the item
 * click listener from the NestedListView parent at the moment of the tap.
 */
package com.evrerel.view.nested

import android.database.DataSetObserver
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list adapter (rows from getView, with its view types) in a NestedListView. Rows are
 * reused as the list adapter's convert views; its data changes update the list, and taps on its
 * enabled rows go to the list's item click listener.
 */
class NestedAdapter(val listAdapter: BaseAdapter) : RecyclerView.Adapter<NestedAdapter.Holder>() {

    /** A row: a frame that holds the list adapter's view. */
    class Holder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    private var list: RecyclerView? = null

    init {
        listAdapter.registerDataSetObserver(object : DataSetObserver() {
            // a change reported while the list binds or lays out (as a ListView adapter may) reaches it after
            override fun onChanged() {
                val list = list
                // RecyclerView throws if it is notified while computing a layout, so such a change
                // is posted to run after the pass.
                if (list != null && list.isComputingLayout) list.post { notifyDataSetChanged() } else notifyDataSetChanged()
            }

            // Invalidation is handled like a change: the list reloads.
            override fun onInvalidated() = onChanged()
        })
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list = recyclerView
    }

    override fun getItemCount(): Int = listAdapter.count

    /**
     * Passing the types through means a holder is reused only for rows of the same type, so the
     * convert view given to getView has the right kind.
     */
    override fun getItemViewType(position: Int): Int = listAdapter.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(FrameLayout(parent.context).apply {
            // Full width, so the wrapped row lays out as it would in a ListView.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val old = if (holder.frame.childCount > 0) holder.frame.getChildAt(0) else null
        // The frame's current child is offered as the convert view, so an adapter that reuses it
        // skips inflating again.
        val view = listAdapter.getView(position, old, holder.frame)
        // Only a different view replaces the frame's content; a reused one is already in place.
        if (view !== old) {
            holder.frame.removeAllViews()
            holder.frame.addView(view)
        }
        if (listAdapter.isEnabled(position)) {
            holder.frame.setOnClickListener { v ->
                val list = v.parent as? NestedListView
                // The position is read at tap time, so a row that has moved since binding reports
                // where it is now.
                val at = holder.bindingAdapterPosition
                if (list != null && at != RecyclerView.NO_POSITION) {
                    // The list is found as the frame's parent, so a tap does nothing unless the
                    // frame sits in a NestedListView.
                    list.itemClickListener?.onItemClick(v, at, listAdapter.getItem(at))
                }
            }
        } else {
            holder.frame.setOnClickListener(null)
            // A disabled row loses the listener and stops being clickable, undoing what an earlier
            // enabled bind set on a reused holder.
            holder.frame.isClickable = false
        }
    }
}
