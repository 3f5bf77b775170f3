/*
 * Tests PageIterator, which walks a parsed page layout for a given screen size and width and asks
 * a GridCellFactory for each cell. Cells is a factory with fixed heights, so every position the
 * iterator assigns can be checked with plain arithmetic. The page mixes a label, side-by-side
 * columns, a column with no medium span, a hidden column, a bar item, and a story outside any
 * chain.
 */
package com.evrerel.flagship.features.pagebuilder

import com.evrerel.flagship.features.sections.model.Item
import com.evrerel.flagship.features.sections.model.PageBuilderJson
import com.evrerel.flagship.features.sections.model.ScreenSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageIteratorTest {
    /** Every cell is 10 px tall (borders 1 px), as wide as it is given. */
    private class Cells : GridCellFactory {
        /**
         * Turns a left, top, width and height into the left, top, right, bottom rectangle that
         * CellInfo holds.
         */
        fun cell(id: String, type: Int, item: Item?, l: Int, t: Int, w: Int, h: Int) = SectionLayoutView.CellInfo(id, type, item, l, t, l + w, t + h)
        override fun createCell(item: Item, l: Int, t: Int, w: Int, id: String) = cell(id, 0, item, l, t, w, 10)
        override fun createLabelCell(label: Item, l: Int, t: Int, w: Int, id: String) = cell(id, 1, label, l, t, w, 10)
        override fun createBottomBorderCell(item: Item, l: Int, t: Int, w: Int, id: String) = cell("$id/bottom", 2, item, l, t, w, 1)
        /**
         * A vertical border is getBorderSize wide, 2 px, and as tall as the height it is given.
         */
        override fun createVerticalBorderCell(item: Item, l: Int, t: Int, h: Int, id: String) = cell(id, 3, item, l, t, borderSize, h)
        override fun getBorderSize() = 2
    }

    @Test
    fun laysColumnsSideBySideWrapsFullRowsAndSkipsHiddenAndPopups() {
        val page = PageBuilderJson.parse("""{"regions":{"main-content":{"items":[
          {"item_type":"page/breaking-news-bar","items":[]},
          {"item_type":"chain","label":{"text":"Top"},"items":[
            {"item_type":"column","dimensions":{"medium":6},"items":[{"item_type":"story","id":"a","border_bottom_style":{"color":"#000000"}},{"item_type":"story","id":"b"}]},
            {"item_type":"column","dimensions":{"medium":6},"items":[{"item_type":"story","id":"c"}]},
            {"item_type":"column","dimensions":{"medium":0},"items":[{"item_type":"story","id":"hidden"}]},
            {"item_type":"column","dimensions":{"large":4},"items":[{"item_type":"story","id":"d"}]}]},
          {"item_type":"story","id":"e"}]}}}""")
        // Column widths are span over 12 of the 120 px: span 6 gives 60 px and span 4 gives 40 px.
        val cells = PageIterator(page, ScreenSize.MEDIUM, 120, Cells()).asSequence().toList()
        // Picks the single content cell (type 0) of a story, leaving out its border cells.
        fun at(id: String) = cells.single { it.item?.id == id && it.cellType == 0 }.let { listOf(it.rectLeft, it.rectTop, it.rectRight, it.rectBottom) }

        assertEquals(listOf(0, 0, 120, 10), cells[0].let { listOf(it.rectLeft, it.rectTop, it.rectRight, it.rectBottom) }) // label
        // The label takes y 0 to 10, so the first row of columns starts at 10.
        assertEquals(listOf(0, 10, 60, 20), at("a"))
        // a ends at 20, and its 1 px bottom border runs from 20 to 21, so b starts at 21.
        assertEquals(21, cells.single { it.cellType == 2 }.rectBottom) // a's bottom border
        assertEquals(listOf(0, 21, 60, 31), at("b"))
        assertEquals(listOf(60, 10, 120, 20), at("c"))
        val border = cells.single { it.cellType == 3 }
        // Centred on the 60 px column boundary, 60 - 2/2 = 59 to 61. It runs from the row top at
        // 10 to 31, the bottom of b in the taller column.
        assertEquals(listOf(59, 10, 61, 31), listOf(border.rectLeft, border.rectTop, border.rectRight, border.rectBottom))
        assertEquals(listOf(0, 31, 40, 41), at("d")) // no medium size: the largest given (4), on a new row
        // A story outside any column takes the full 120 px, below d's bottom at 41.
        assertEquals(listOf(0, 41, 120, 51), at("e"))
        // The column with medium span 0 and the breaking news bar produce no cells.
        assertEquals(0, cells.count { it.item?.id == "hidden" || it.item?.itemType == "page/breaking-news-bar" })
    }
}
