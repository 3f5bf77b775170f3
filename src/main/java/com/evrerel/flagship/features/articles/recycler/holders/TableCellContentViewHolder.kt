/*
 * Holds one table cell's text and container views, plus the column width that TableCellAdapter
 * multiplies by the cell span to cap the text width.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R

class TableCellContentViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
    val text: TextView = itemView.findViewById(R.id.table_row_text)
    val container: LinearLayout = itemView.findViewById(R.id.table_cell_container)
    val columnWidth = toDp(itemView.context.resources.getDimension(R.dimen.table_column_width).toInt())

    /**
     * Divides by screen density and truncates, so 301 at density 2.0 gives 150.
     */
    fun toDp(px: Int): Int {
        val density: Float = itemView.context.resources.displayMetrics.density
        return (px / density).toInt()
    }
}
