/*
 * Checks the special-section rules that need no screen: the six sort orders over a three-item
 * list, favorites kept as a title set in shared preferences, matching favorite titles back to
 * items, and the miles and title-case formatting. Favorites are the only shared state. The second
 * test seeds the stored set, and each updateFavorites call then reads and rewrites it, so its
 * three calls depend on running in that order.
 */
package com.dorbeza.specialsection

import android.content.Context
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpecialSectionRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Sets only the fields that the comparators and the title lookup read.
     */
    private fun item(rank: Int, title: String, price: Int) = SpecialSectionItem().apply {
        this.rank = rank; this.title = title; this.price = price
    }

    @Test
    fun sortOptionsOrderByRankPriceAndName() {
        // Ranks 2, 3 and 1 carry prices 3, 1 and 3, so both price orders must break the tie
        // between ranks 1 and 2. The input lists rank 2 first, yet both price orders put rank 1
        // ahead, so the comparators order ties themselves rather than keeping input order.
        val items = listOf(item(2, "bravo", 3), item(3, "Alpha", 1), item(1, "charlie", 3))
        fun sorted(c: Comparator<SpecialSectionItem>) = items.sortedWith(c).map { it.rank }
        assertEquals(listOf(3, 2, 1), sorted(SpecialSectionItem.RankInverseComparator()))
        assertEquals(listOf(1, 2, 3), sorted(SpecialSectionItem.RankComparator()))
        assertEquals(listOf(3, 1, 2), sorted(SpecialSectionItem.PriceComparator()))
        assertEquals(listOf(1, 2, 3), sorted(SpecialSectionItem.PriceInverseComparator()))
        // The names are Alpha, bravo and charlie for ranks 3, 2 and 1.
        assertEquals(listOf(3, 2, 1), sorted(SpecialSectionItem.NameLexicographicComparator()))
        assertEquals(listOf(1, 2, 3), sorted(SpecialSectionItem.NameInverseLexicographicComparator()))
    }

    @Test
    fun favoritesToggleByTitleAndAreFoundAgainInTheList() {
        val prefs = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)
        prefs.edit().putStringSet("prefs_special_section_fav_items_2017", setOf("Joe&#8217;s Diner")).apply()

        // a read (null title) only normalizes: HTML decoded, curly apostrophe straightened
        assertEquals(setOf("Joe's Diner"), UIUtilities.updateFavorites(context, prefs, null, true))
        assertEquals(0, shadowOf(context as android.app.Application).broadcastIntents.size)

        // Adding a title returns the normalized set plus the new title, and it sends exactly one
        // broadcast with the favorite deep-link action.
        assertEquals(setOf("Joe's Diner", "Chez Nous"), UIUtilities.updateFavorites(context, prefs, "Chez Nous", true))
        assertEquals(context.getString(R.string.deep_link_fav_special_section_item_action),
            shadowOf(context as android.app.Application).broadcastIntents.single().action)
        assertEquals(setOf("Joe's Diner"), UIUtilities.updateFavorites(context, prefs, "Chez Nous", false))

        val list = arrayListOf(item(1, "joe's diner", 1), item(2, "Other", 1))
        // The result is positional, with one slot per title in set order. A title matches
        // regardless of case ("joe's diner" matches "Joe's Diner"), and a slot is null when no
        // item has that title.
        val found = UIUtilities.findItemsByTitles(list, linkedSetOf("Joe's Diner", "Gone"))
        assertEquals(list[0], found[0])
        assertNull(found[1])
    }

    @Test
    fun distancesAreMilesWithAtMostTwoDecimals() {
        // 1000 m is about 0.621 mi, which is cut to two decimals. Exactly one mile prints as "1",
        // with no trailing zeros, and an all-caps phrase comes back in title case.
        assertEquals("0.62", UIUtilities.metersToMiles(1000f))
        assertEquals("1", UIUtilities.metersToMiles(1609.344f))
        assertEquals("J Gold List", TextUtil.format("J GOLD LIST"))
    }
}
