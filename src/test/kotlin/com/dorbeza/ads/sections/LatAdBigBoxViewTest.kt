/*
 * Tests the section-front and article big-box ad views under AdConfigApp, a stub application that
 * returns whatever AppConfig the test has assigned. configure parses an ads config with Gson,
 * optionally including one A9 section slot, and passes it to NavigaHelper.init before any view is
 * inflated. The tests check the 300x250 placeholder, rebinding without leftover views, binding
 * with ads disabled, reloading an article slot, and how targeting parameters are layered.
 */
package com.dorbeza.ads.sections

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.evrerel.flagship.features.sections.model.AdItem
import com.evrerel.flagship.features.sections.model.AdProperties
import com.google.gson.Gson
import com.main.paywall.util.NavigaHelper
import com.selrator.IMainApp
import com.selrator.MainAppController
import com.selrator.ads.articles.AdViewInfoImpl
import com.selrator.config.DefaultConfigManager
import com.selrator.config.IConfigManager
import com.selrator.config.SettingsConfig
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An application whose app config is set by the test. */
class AdConfigApp : Application(), IMainApp {
    /**
     * A new config manager is returned on every call, and each reads this field when asked.
     * Assigning a new config therefore takes effect on the next lookup, with no re-init.
     */
    var config: com.config.AppConfig? = null
    override fun getConfigManager(): IConfigManager = object : DefaultConfigManager() {
        override fun getAppConfig() = config
        override fun getOfflineSettingsConfig(): SettingsConfig? = null
    }
    override fun provideAppController(): MainAppController? = null
}

@RunWith(RobolectricTestRunner::class)
@Config(application = AdConfigApp::class)
class LatAdBigBoxViewTest {
    private val app = RuntimeEnvironment.getApplication() as AdConfigApp
    private val gson = Gson()

    private fun configure(a9Slot: String?) {
        // A null slot gives an empty slot list. Otherwise there is one 300x250 section slot with
        // the given uuid.
        val slots = if (a9Slot == null) "[]" else """[{"type":"section","width":300,"height":250,"uuid":"$a9Slot"}]"""
        app.config = gson.fromJson("""{
            "ads": {"enabled": true, "adUnitId": "/0/news", "sectionFrontsAdSizes": [[{"w": 300, "h": 250}]],
                    "defaultSectionsAdParams": {"a": "section", "b": "section"},
                    "defaultSectionsAdSlotParams": [{"b": "slot", "c": "slot"}],
                    "defaultCommonAdParams": {"c": "common"}},
            "adsA9": {"enabled": true, "slots": $slots}}""", com.config.AppConfig::class.java)
        // NavigaHelper receives the same config the app returns.
        NavigaHelper.init(app, app.config)
    }

    private fun adItem() = gson.fromJson(
        """{"commercial_node": "news", "page_url": "https://news.example/", "properties": {"pos": "top"}}""", AdItem::class.java)

    private fun bigBox() = LayoutInflater.from(app).inflate(R.layout.sf_ad_big_box, null) as LatAdBigBoxView

    @Test
    fun sectionBigBoxWithoutAnAdShowsItsPlaceholder() {
        configure("slot-1")
        val view = bigBox()
        view.bind(adItem(), false, false, false)
        // offline (and with no ad server anywhere) no ad fills: the slot shows the 300x250 placeholder
        val container = view.getTag(R.id.ad_container) as ViewGroup
        val image = container.getChildAt(0) as ImageView
        assertEquals(1, container.childCount)
        assertEquals(R.drawable.default_ad_300x250, shadowOf(image.drawable).createdFromResId)

        // binding again clears the earlier ad views first
        view.bind(adItem(), false, false, true)
        // After the second bind the container still has one child, not two.
        assertEquals(1, (view.getTag(R.id.ad_container) as ViewGroup).childCount)
    }

    @Test
    fun slotWithoutA9IdGetsThePlaceholderAndDisabledAdsGetNothing() {
        configure(null)
        val view = bigBox()
        view.bind(adItem(), false, false, false)
        val container = view.getTag(R.id.ad_container) as ViewGroup
        assertEquals(R.drawable.default_ad_300x250, shadowOf((container.getChildAt(0) as ImageView).drawable).createdFromResId)

        // with ads off nothing is bound
        app.config = gson.fromJson("""{"ads": {"enabled": false}}""", com.config.AppConfig::class.java)
        val off = bigBox()
        off.bind(adItem(), false, false, false)
        // With ads disabled, neither a container tag nor any child view is created.
        assertNull(off.getTag(R.id.ad_container))
        assertEquals(0, off.childCount)
    }

    @Test
    fun articleBigBoxLoadedAgainHoldsOneSlot() {
        app.config = gson.fromJson("""{
            "ads": {"enabled": true, "adUnitId": "/0/news", "articlesAdSizes": [[{"w": 300, "h": 250}]],
                    "sectionFrontsAdSizes": [[{"w": 300, "h": 250}]], "positionsMappings": [{"pos": "mid"}]},
            "adsA9": {"enabled": true, "slots": [{"type":"article","width":300,"height":250,"uuid":"slot-2"}]}}""", com.config.AppConfig::class.java)
        NavigaHelper.init(app, app.config)
        val view = LayoutInflater.from(app).inflate(R.layout.article_ad_big_box, null) as com.dorbeza.ads.articles.LatAdBigBoxView
        // an article slot bound a second time, as a recycled slot is
        repeat(2) { view.loadAd(AdViewInfoImpl(0, 0, "https://news.example/a", "A", HashMap<String, String>())) }
        // Both the view and its container still hold a single child after the second load.
        assertEquals(1, view.childCount)
        assertEquals(1, (view.getTag(R.id.ad_container) as ViewGroup).childCount)
    }

    @Test
    fun targetingLayersSectionSlotCommonAndItemProperties() {
        configure("slot-1")
        val params = bigBox().buildTargetingParams(app.config!!.ads, gson.fromJson("""{"pos":"top"}""", AdProperties::class.java), app)
        // The expected map shows that later layers win. a comes from the section params. b is
        // "section" there but "slot" in the slot params. c is "slot" in the slot params but
        // "common" in the common params. pos comes from the item's properties.
        assertEquals(mapOf("a" to "section", "b" to "slot", "c" to "common", "pos" to "top"), params)
    }
}
