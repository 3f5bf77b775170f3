package com.dorbeza.specialsection

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbeza.activities.MainActivity
import com.dorbeza.activities.RestaurantsActivity
import com.evrerel.view.menu.HierarchyMenuView
import com.google.android.gms.maps.SupportMapFragment
import com.selrator.NavigationPanelView
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RestaurantsActivityTest {

    /** The rows of a list laid out on a tall screen, by the text of their view with this id. */
    private fun rows(list: ViewGroup, textId: Int): Map<String, View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { row -> row.findViewById<TextView>(textId)?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { it to row } }.toMap()
    }

    @Test
    fun sectionsMenuNativeItemOpensTheShippedGuideWithItsListMapAndItemPager() {
        // location on: the page sets up its location client, which gets nowhere without Play services
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        panel.getChildAt(panel.indexOfTabId(1)!!).performClick()
        ShadowLooper.idleMainLooper()
        rows(main.findViewById<HierarchyMenuView>(R.id.menu), R.id.menu_item_name).getValue("Restaurant Guide").performClick()

        // the screen it starts, as the manifest resolves it
        val started = shadowOf(main).nextStartedActivity
        val target = main.packageManager.resolveActivity(started, 0)!!.activityInfo
        assertEquals(RestaurantsActivity::class.java.name, target.name)
        @Suppress("UNCHECKED_CAST")
        val guide = Robolectric.buildActivity(Class.forName(target.name) as Class<Activity>, started).setup().get() as RestaurantsActivity
        ShadowLooper.idleMainLooper()

        // the list: the shipped restaurants, in countdown order
        val page = guide.supportFragmentManager.findFragmentById(R.id.container) as SpecialSectionPageFragment
        val list = rows(page.listFragment.recyclerView, R.id.cell_title)
        assertEquals(listOf("Casa Gamma", "Bistro Beta", "Alpha Grill"), list.keys.toList())

        // two restaurants saved: both are written to the stored favourites
        list.getValue("Casa Gamma").findViewById<View>(R.id.cell_button_save).performClick()
        list.getValue("Alpha Grill").findViewById<View>(R.id.cell_button_save).performClick()
        val stored = File(app.dataDir, "shared_prefs/secure_preferences.xml")
        fun bothStored() = stored.exists() && stored.readText().let { "Casa Gamma" in it && "Alpha Grill" in it }
        val end = System.currentTimeMillis() + 5000
        while (!bothStored() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(bothStored())

        // the map panel with its map
        page.mapButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, page.viewFlipper.displayedChild)
        assertTrue(page.mapFragment.childFragmentManager.findFragmentById(R.id.jgold_map) is SupportMapFragment)

        // a restaurant tapped in the list opens at its page of the item pager
        page.listButton.performClick()
        rows(page.listFragment.recyclerView, R.id.cell_title).getValue("Bistro Beta").performClick()
        ShadowLooper.idleMainLooper()
        val pager = (guide.supportFragmentManager.findFragmentById(R.id.container) as SpecialSectionItemPagerFragment).pager
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        val shown = (pager.adapter as SpecialSectionItemPagerAdapter).pageCache[pager.currentItem].requireView()
        assertEquals("Bistro Beta", shown.findViewById<TextView>(R.id.cell_title).text.toString())
        assertEquals("200 S Main St, Los Angeles, CA", shown.findViewById<TextView>(R.id.cell_address).text.toString())
        assertEquals("$$", shown.findViewById<TextView>(R.id.cell_price).text.toString())
    }
}
