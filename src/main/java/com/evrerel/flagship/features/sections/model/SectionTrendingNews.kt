/*
 * Entries compare by title only, so a list's remove-then-add swaps out the older entry for that
 * section.
 */
package com.evrerel.flagship.features.sections.model

/**
 * The trending items of one section, with the section's place among the shown sections (-1 while
 * it has none). Entries are the same section when their titles are.
 */
class SectionTrendingNews(val title: String?, var sectionPosition: Int, val trendingItems: TrendingItems?) {
    override fun equals(other: Any?): Boolean = other is SectionTrendingNews && other.title == title

    /**
     * Null titles hash to 0, and two of them are equal.
     */
    override fun hashCode(): Int = title?.hashCode() ?: 0
}
