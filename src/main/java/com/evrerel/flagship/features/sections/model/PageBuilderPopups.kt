/*
 * Finds the popup items of a parsed front. isPopup matches an item's raw type against the string
 * set, and findPopup walks the top, main, right-rail and bottom regions in that order, descending
 * into containers depth first.
 */
package com.evrerel.flagship.features.sections.model

/** Item types shown as popups above a front (breaking news, live video) rather than in its grid. */
val POPUP_ITEM_TYPES = setOf(
    ItemType.BREAKING_NEWS.toString(),
    ItemType.LIVE_VIDEO.toString(),
    ItemType.LIVE_VIDEO_BAR.toString()
)

/** True for items shown as popups above the front. */
fun Item.isPopup(): Boolean = itemType in POPUP_ITEM_TYPES

/** The popup items of the page, from all regions and containers, in page order. */
fun PageBuilderAPIResponse.findPopup(): List<Item> {
    val popups = ArrayList<Item>()
    // A front without regions gives an empty list.
    val regions = regionsContainer ?: return popups
    fun collect(items: List<Item?>?) {
        items?.forEach { item ->
            when {
                item == null -> {}
                // A popup that is also a container is taken whole, and its children are not
                // searched.
                item.isPopup() -> popups.add(item)
                item is Container -> collect(item.items)
            }
        }
    }
    listOf(regions.topRegion, regions.mainRegion, regions.rightRail, regions.bottomRegion).forEach { collect(it?.items) }
    return popups
}
