package com.dorbeza.specialsection

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SpecialSectionItemPagerFragmentTest {
    private fun item(id: String, rank: Int, title: String) = SpecialSectionItem().apply {
        this.id = id; this.rank = rank; this.title = title; location = "1 Main St"; price = 2
    }

    @Test
    fun pagerOpensAtTheNamedRestaurantAndRemembersThePagedOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val fragment = SpecialSectionItemPagerFragment()
        fragment.arguments = Bundle().apply {
            putParcelableArrayList("k_special_section_items", arrayListOf(item("a", 1, "Alpha"), item("b", 2, "Bistro Beta")))
            putString("k_special_section_item_name", "bistro beta")
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        val pager = fragment.view!!.findViewById<ViewPager>(R.id.vpPager)
        assertEquals(1, pager.currentItem)
        val page = (pager.adapter as SpecialSectionItemPagerAdapter).pageCache[1]
        assertEquals("Bistro Beta", page.view!!.findViewById<TextView>(R.id.cell_title).text.toString())
        assertEquals("$$", page.view!!.findViewById<TextView>(R.id.cell_price).text.toString())

        pager.currentItem = 0
        val prefs = activity.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)
        assertEquals("a", prefs.getString("prefs_special_section_clicked_item", null))
    }
}
