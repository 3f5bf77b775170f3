/*
 * Sets each settings row's top spacing from its adapter position.
 */
package com.sollario.timessdk.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the rows of the reader's settings menu: the first row by headerPadding, the others by itemPadding above them. */
class SettingsMenuItemDecoration(private val headerPadding: Int, private val itemPadding: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no offset set here.
        if (position == RecyclerView.NO_POSITION) return
        // With headerPadding 24 and itemPadding 8, row 0 gets 24 above it and row 3 gets 8.
        outRect.top = if (position == 0) headerPadding else itemPadding
    }
}
