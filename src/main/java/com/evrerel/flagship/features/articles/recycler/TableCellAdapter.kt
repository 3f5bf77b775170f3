/*
 * Binds each table cell into a grid item. The cell's HTML is parsed, its links are styled, and the
 * helper's text appearance and font adjustment spans are laid over all of it. Header cells then
 * get the header background, and the text's width is capped by the cell's grid span.
 * onCreateViewHolder always builds a TableCellContentViewHolder, which onBindViewHolder casts back
 * to. Span sizes come from the GridLayoutManager passed in, whose spanSizeLookup
 * TableContentViewHolder sets to each cell's computed span.
 */
package com.evrerel.flagship.features.articles.recycler

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.recycler.holders.TableCellContentViewHolder
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.evrerel.text.WpTextAppearanceSpan
import kotlin.math.ceil

/**
 * Adapter for table cell items, used by TableContentViewHolder
 */
class TableCellAdapter (
    private val items: ArrayList<TableCellModel>,
    private val helper: RecyclerAdapterHelper,
    private val gridLayoutManager: GridLayoutManager): RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tableCellHolder = holder as TableCellContentViewHolder
        val tableCell = items[position]
        // Looked up by adapter position from the grid's span lookup, so it matches the span
        // TableContentViewHolder computed for this cell, or 1 when that span is null.
        val cellSpan = gridLayoutManager.spanSizeLookup.getSpanSize(tableCellHolder.adapterPosition)
        // Multi-column spans are halved and rounded up before being used as a width multiplier: 1
        // stays 1, 2 becomes 1, 3 becomes 2 and 4 becomes 2.
        val span = if (cellSpan > 1) ceil(cellSpan / 2.0).toInt() else cellSpan
        // A null isHeader counts as a body cell.
        val isHeader = tableCell.isHeader == true
        val headerColor = tableCellHolder.itemView.context.resources.getColor(R.color.table_header_background_color)
        val tableBackgroundColor = tableCellHolder.itemView.context.resources.getColor(R.color.table_background_color)

        // Header cells also get the header background on their container
        tableCellHolder.container.setBackgroundColor(if (isHeader) headerColor else tableBackgroundColor)

        // Set up HTML string and apply styles
        val unstyledContent = tableCell.content
        // The cell's HTML is parsed and its links styled first; the appearance and font spans then
        // cover the whole decorated text, from 0 to its full length.
        var decoratedContent = helper.withLinkStyles(Html.fromHtml(unstyledContent, Html.FROM_HTML_MODE_COMPACT))
        val textStyleId = helper.textStyle
        val appearanceSpan =
            WpTextAppearanceSpan(tableCellHolder.itemView.context, textStyleId)
        decoratedContent.setSpan(
            appearanceSpan,
            0,
            decoratedContent.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        decoratedContent.setSpan(
            GlobalFontAdjustmentSpan(),
            0,
            decoratedContent.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Table cell text spacing
        val horizontalMargins = tableCellHolder.toDp(tableCellHolder.itemView.context.resources.getDimension(R.dimen.table_text_horizontal_margins).toInt())
        // Both margins are read as pixel dimensions, truncated to Int and divided by density
        // through toDp, so 16 px at density 2.0 gives 8, and setMargins then receives that number.
        val verticalMargins = tableCellHolder.toDp(tableCellHolder.itemView.context.resources.getDimension(R.dimen.table_text_vertical_margins).toInt())

        val tableText: TextView = tableCellHolder.text
        tableText.text = decoratedContent
        // Lets the link spans from the parsed HTML respond to taps.
        tableText.movementMethod = LinkMovementMethod.getInstance()
        val lParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tableText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        // For example, a columnWidth of 150 with a grid span of 3, halved to 2, allows a width of
        // 300.
        tableText.maxWidth = tableCellHolder.columnWidth * span
        tableText.setBackgroundColor(if (isHeader) headerColor else tableBackgroundColor)
        lParams.setMargins(horizontalMargins, verticalMargins, horizontalMargins, verticalMargins)
        tableText.layoutParams = lParams
    }

    /**
     * viewType is ignored, so every position uses the same cell layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = R.layout.table_cell_view
        val cell = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return TableCellContentViewHolder(cell)
    }
}
