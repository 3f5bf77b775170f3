/*
 * A RecyclerView with a vertical linear layout and nested scrolling turned on. On top of
 * SelectableRecyclerView's text selection it adds only an item click listener and the first
 * visible position. The listener is stored here, but NestedAdapter's row click handler is what
 * calls it.
 */
package com.evrerel.view.nested

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.view.selection.SelectableRecyclerView

/**
 * A vertical list that scrolls together with its enclosing scrolling parent (nested scrolling);
 * taps on enabled rows go to its item click listener, and its text rows can be selected.
 */
open class NestedListView(context: Context?, attrs: AttributeSet?) : SelectableRecyclerView(context, attrs) {

    /** Told which row (its view, position and item) was tapped. */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, item: Any?)
    }

    var itemClickListener: OnItemClickListener? = null
        /**
         * Private setter: callers change the listener only through setItemClickListener.
         */
        private set

    init {
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = true
    }

    /** Adapter position of the first row on screen, or NO_POSITION. */
    val firstVisiblePosition: Int
        get() = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: NO_POSITION

    fun setItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }
}
