/*
 * Drives the sections menu: a RecyclerView whose MenuAdapter owns a mutable list of MenuItem rows.
 * buildItems flattens Section trees into rows, and setItems copies them into the adapter. After
 * that the list is edited in place. A header tap splices its children in or out, and the plus and
 * minus rows swap an ExpandItem for its hidden rows followed by a CollapseItem, and back. The
 * adapter calls back into this view as its listener, and every edit ends with a full
 * notifyDataSetChanged.
 */
package com.evrerel.view.menu

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.config.Section

/**
 * The sections menu: recent sections, then all sections. A section with subsections is a header
 * whose arrow shows them below it (at most MAX_CHILDREN, the rest behind a "more" row). Taps on
 * sections go to the section click listener.
 */
class HierarchyMenuView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    val menuAdapter = MenuAdapter(
        context, R.layout.hierarchy_menu_category, R.layout.hierarchy_menu_collapse, R.layout.hierarchy_menu_expand,
        R.layout.hierarchy_menu_item, context.getString(R.string.menu_recent), context.getString(R.string.menu_sections)
    )
    private var sectionClickListener: ((MenuItem) -> Unit)? = null

    init {
        layoutManager = LinearLayoutManager(context)
        // The adapter reports taps to this view, so it gets its listener before any row is bound.
        menuAdapter.listener = this
        adapter = menuAdapter
    }

    fun setSectionClickListener(listener: (MenuItem) -> Unit) {
        sectionClickListener = listener
    }

    /** The rows for the given sections and recent sections. */
    fun buildItems(sections: List<Section>, recent: List<Section>): List<MenuItem> {
        val items = ArrayList<MenuItem>()
        if (recent.isNotEmpty()) {
            items.add(CategoryItem(menuAdapter.recentTitle))
            // Recent sections are always plain rows; their subsections are not offered here.
            recent.forEach { items.add(RegularItem(idOf(it), it.sectionName ?: "")) }
        }
        items.add(CategoryItem(menuAdapter.sectionsTitle))
        sections.forEach { section ->
            val children = section.sections
            // A null subsection list and an empty one both give a plain row.
            if (children.isNullOrEmpty()) {
                items.add(RegularItem(idOf(section), section.sectionName ?: ""))
            } else {
                // Headers start collapsed; their child rows are built now but enter the list only
                // when the header opens.
                items.add(HeaderItem(idOf(section), section.sectionName ?: "", children.map { RegularItem(idOf(it), it.sectionName ?: "") }))
            }
        }
        items.add(FooterItem())
        return items
    }

    fun setItems(items: List<MenuItem>) {
        // Copies into the adapter's own list, which the click handlers then edit in place.
        menuAdapter.items.clear()
        menuAdapter.items.addAll(items)
        menuAdapter.notifyDataSetChanged()
    }

    fun onMenuItemClick(item: MenuItem, position: Int = NO_POSITION) {
        if (position != NO_POSITION) {
            // Only a tap with a known position moves selectedPosition.
            menuAdapter.selectedPosition = position
        }
        sectionClickListener?.invoke(item)
    }

    /** A tap on a header: a tap after a drag does nothing; else it shows or hides the header's children. */
    fun onHeaderClick(item: MenuItem, headerItem: HeaderItem, scrolled: Int, position: Int) {
        // A scrolled count above TOUCH_SLOP_MOVES ignores the tap: 4 does nothing, while 3 still
        // toggles.
        if (scrolled > TOUCH_SLOP_MOVES || position == NO_POSITION) return
        val items = menuAdapter.items
        if (headerItem.expanded) {
            var end = position + 1
            // Removes every following row that is one of this header's children or a more or less
            // row, and stops at the first other row. With 8 children shown as 6 rows plus a more
            // row, the 7 rows after the header go.
            while (end < items.size && (items[end] is ExpandItem || items[end] is CollapseItem || items[end] in headerItem.children)) end++
            items.subList(position + 1, end).clear()
        } else {
            val shown = headerItem.children.take(MAX_CHILDREN)
            val hidden = headerItem.children.drop(MAX_CHILDREN)
            // With 8 children, 6 rows go in followed by an ExpandItem holding the last 2; with 6
            // or fewer, all go in and no more row is added.
            items.addAll(position + 1, if (hidden.isEmpty()) shown else shown + ExpandItem(hidden))
        }
        // Flipped only after the edit, because the branch above depends on the old state.
        headerItem.expanded = !headerItem.expanded
        menuAdapter.notifyDataSetChanged()
    }

    /** Shows the rows behind a "more" row, followed by a "less" row. */
    fun onPlusSignClick(expandItem: ExpandItem) {
        val items = menuAdapter.items
        val index = items.indexOf(expandItem)
        if (index < 0) return
        items.removeAt(index)
        // The CollapseItem gets the same rows as children, so onMinusSignClick can later find and
        // remove exactly these rows.
        items.addAll(index, expandItem.hiddenItems + CollapseItem(expandItem.children))
        menuAdapter.notifyDataSetChanged()
    }

    /** Hides the rows before a "less" row behind a "more" row again. */
    fun onMinusSignClick(collapseItem: CollapseItem) {
        val items = menuAdapter.items
        val index = items.indexOf(collapseItem)
        if (index < 0) return
        items.removeAt(index)
        // The shown rows sat directly before the less row, so after they are removed the more row
        // goes where the first of them stood. With the less row at index 9 and 2 rows before it,
        // the more row is put back at 7.
        items.removeAll(collapseItem.children.toSet())
        items.add(index - collapseItem.children.size, ExpandItem(collapseItem.children))
        menuAdapter.notifyDataSetChanged()
    }

    companion object {
        const val MAX_CHILDREN = 6
        /**
         * Limit on onHeaderClick's scrolled count above which a header tap is ignored.
         */
        const val TOUCH_SLOP_MOVES = 3

        /** A menu row's id: the e-newspaper by its id, any other section by its path. */
        fun idOf(section: Section): String =
            if (section.subType.equals("enewspaper", ignoreCase = true)) section.sectionId ?: "" else section.sectionPath ?: section.sectionId ?: ""
    }
}
