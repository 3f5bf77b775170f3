package com.dorbeza.specialsection

import android.Manifest
import android.location.LocationManager
import android.widget.TextView
import com.dorbeza.activities.MainActivity
import com.dorbeza.activities.RestaurantsActivity
import com.google.gson.Gson
import com.selrator.config.Section
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RestaurantsActivityTest {
    @Test
    fun menuSectionOnTheNativeSchemeOpensTheGuide() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val section = Gson().fromJson("""{"id":"guide","name":"Guide","type":"web","path":"native://Sample-author"}""", Section::class.java)
        main.onSectionSelected(section)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(RestaurantsActivity::class.java.name, started.component!!.className)
        assertEquals(main.getString(R.string.mc_title_jg_feature).uppercase(), started.getStringExtra("title_param"))
    }

    @Test
    fun guideListsTheRestaurantsOfItsListingInCountdownOrderWithLocationOn() {
        // the listing as the guide reads it (the bundled one is empty), from a fixture
        val json = javaClass.getResource("/special_section/restaurants.json")!!.readText()
        ThirdPartyContentManager.instance = ThirdPartyContentManager().apply {
            section = Gson().fromJson(json, SpecialSection::class.java)
        }

        // location on: the page sets up its location client, which gets nowhere without Play services
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val activity = Robolectric.buildActivity(RestaurantsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val page = activity.supportFragmentManager.findFragmentById(R.id.container) as SpecialSectionPageFragment
        val adapter = page.listFragment.adapter
        val titles = (0 until adapter.itemCount).mapNotNull { adapter.getItem(it)?.title }
        assertEquals(listOf("Bistro Beta", "Alpha Grill"), titles)

        val recycler = page.listFragment.recyclerView
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
        val shown = (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.cell_title)?.text?.toString()
        }.filter { it.isNotEmpty() }
        assertEquals(listOf("Bistro Beta", "Alpha Grill"), shown)
    }
}
