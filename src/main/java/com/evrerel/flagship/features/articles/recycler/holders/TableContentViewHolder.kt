/*
 * Turns a table model into a grid. The header becomes the first row and the rows are flattened
 * into cells. Each non-blank cell in a row with content gets a span covering the blank cells after
 * it. The result goes to a TableCellAdapter on a GridLayoutManager whose lookup reads those spans,
 * and the first row sets the column count.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.models.TableModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.flagship.features.articles.recycler.TableCellAdapter
import kotlin.math.floor

class TableContentViewHolder(view: View) : ArticleContentViewHolder(view) {
    val recycler: RecyclerView = view.findViewById(R.id.table_item_recycler_view)
    private val container: ConstraintLayout = view.findViewById(R.id.table_item_container)

    override fun bind(boundItem: Any?, position: Int, helper: RecyclerAdapterHelper?) {
        this.boundItem = boundItem

        // A null or non-table item throws here, as a null helper does where the adapter is created
        // below.
        val rawTable = requireNotNull(boundItem) as TableModel
        container.visibility = View.VISIBLE

        val tableRows = requireNotNull(rawTable.rows)
        val tableHeader = requireNotNull(rawTable.header)

        if (!tableHeader.isNullOrEmpty()){
            // The header is inserted into the model's own rows list, and this check keeps a second
            // bind from adding it again.
            if (!tableRows.contains(tableHeader)) {
                tableRows.add(0, tableHeader)
            }
        }
        val columnCount = tableRows[0].size

        val tableCells = tableRows.flatten()
        val targetTableCellModels = arrayListOf<TableCellModel>()
        for (c in tableCells.indices) {
            // The row index assumes every row has columnCount cells: with 3 columns, cell 7 falls
            // in row 2.
            val r = (floor(c.toDouble() / columnCount)).toInt()
            val currentRow = tableRows[r]

            // Cells found in the last row are added with their span unchanged.
            if (tableRows.last().contains(tableCells[c])) {
                targetTableCellModels.add(tableCells[c])
            } else if (!allCellsEmpty(currentRow)) {
                // Blank cells of a row with content are dropped, and each non-blank cell spans
                // itself plus the blank cells directly after it. A row of A, blank, blank, B gives
                // A span 3 and B span 1. A row of blank, A, B drops the leading blank and fills
                // only 2 columns.
                val currentValue = tableCells[c].content.isNotBlank()
                if (currentValue) {
                    var span = 0
                    span = if (!allCellsEmpty(currentRow) && tableCells[c].content.isNotBlank()) 1 else 0
                    val index = currentRow.indexOf(tableCells[c])

                    // Checking which column the current cell is in to decide how many columns to span
                    if (index < currentRow.lastIndex) {
                        for (i in index + 1..currentRow.lastIndex) {
                            if (currentRow[i].content.isNotBlank()){
                                break
                            }
                            else {
                                span++
                            }
                        }
                    }
                    tableCells[c].span = span
                    targetTableCellModels.add(tableCells[c])
                }
            } else {
                // Rows whose cells are all blank are kept whole, with their spans unchanged.
                targetTableCellModels.add(tableCells[c])
            }
        }
        val gridLayoutManager = GridLayoutManager(itemView.context, columnCount)
        val tableAdapter = TableCellAdapter(targetTableCellModels, helper!!, gridLayoutManager)

        recycler.layoutManager = gridLayoutManager
        recycler.adapter = tableAdapter
        // Each cell takes as many grid columns as its computed span
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = targetTableCellModels[position].span ?: 1
        }
    }

    companion object {
        /**
         * True for an empty list or when every cell's content is blank.
         */
        fun allCellsEmpty(cells: List<TableCellModel>): Boolean {
            var cellIsEmpty = true
            for (index in cells.indices) {
                if (cells[index].content.isNotBlank()) {
                    cellIsEmpty = false
                }
            }
            return cellIsEmpty
        }
    }
}
