package com.evrerel.view.menu

/** A row of the hierarchy menu: id is what the row opens (a section's path or id), title what it shows. */
open class MenuItem(val id: String, val title: CharSequence)

/** A row that opens its section. */
class RegularItem(id: String, title: CharSequence) : MenuItem(id, title)

/** A section with subsections: opens its section, and its arrow shows or hides the children below it. */
class HeaderItem(id: String, title: CharSequence, val children: List<MenuItem>, var expanded: Boolean = false) : MenuItem(id, title)

/** The heading of a group of rows ("Recent", "Sections"). */
class CategoryItem(title: CharSequence) : MenuItem("category:$title", title)

/** The "more" row of a long list: tapping it shows the hidden rows, which then end in a CollapseItem. */
class ExpandItem(val children: List<MenuItem>) : MenuItem("expand", "") {
    /** The rows the plus sign shows. */
    val hiddenItems: List<MenuItem>
        get() = children
}

/** The "less" row after shown rows: tapping it hides them again behind an ExpandItem. */
class CollapseItem(val children: List<MenuItem>) : MenuItem("collapse", "")

/** The menu's last row. */
class FooterItem : MenuItem("footer", "")
