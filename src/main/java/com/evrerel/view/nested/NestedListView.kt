package com.evrerel.view.nested

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list that scrolls together with its enclosing scrolling parent (nested scrolling);
 * taps on enabled rows go to its item click listener.
 */
open class NestedListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /** Told which row (its view, position and item) was tapped. */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, item: Any?)
    }

    var itemClickListener: OnItemClickListener? = null
        private set

    init {
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = true
    }

    fun setItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }
}
