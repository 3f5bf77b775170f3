/*
 * Parses the bundled raw configs through ConfigManager and checks their contents, then checks the
 * remote refresh path against a local HttpServer. load registers one ConfigModel (class, bundled
 * resource, optional URL) for a type and initialises it, so every call gives a fresh manager that
 * reads whatever is on disk at that moment. The server is kept in a field so stopServer can shut
 * it after each test, even when an assertion failed first.
 */
package com.selrator.config

import org.robolectric.RuntimeEnvironment
import android.app.Application
import com.evrerel.android.commons.config.ConfigManager
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.selrator.utils.Utils
import com.spreedinc.providers.talrotia.ladailynews.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigParsingTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /**
     * url stays null for the tests that read only the bundled resource.
     */
    private fun load(type: Constants.ConfigType, cls: Class<out com.evrerel.android.commons.config.BaseConfig>, res: Int, url: String? = null): ConfigManager {
        val manager = ConfigManager()
        manager.addConfig(type, ConfigManager.ConfigModel(cls, res, url))
        manager.initConfig(app, type)
        return manager
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun bundledAppConfigParsesIntoTheAppConfig() {
        // The qualifiers on this test fix the screen at 360x640 dp at xhdpi, and the screen-size
        // and image-size checks below depend on them.
        val config = load(Constants.ConfigType.CONFIG, com.config.AppConfig::class.java, R.raw.config)
            .getConfig(Constants.ConfigType.CONFIG) as com.config.AppConfig

        assertTrue(config.paywall!!.isTurnedOn)
        assertEquals(5, config.paywall!!.meterLimit)
        assertEquals(listOf("lat_monthly", "lat_yearly"), config.paywall!!.validSkusForAccess)
        assertTrue(config.isAuth0())
        assertEquals("http://127.0.0.1:8080/sections", config.sections!!.sectionUrl)
        assertEquals("http://127.0.0.1:8080/section_bar_config.json", config.siteServiceV2BarUrl)
        assertEquals("Breaking News", config.pushTopics!![0].displayName)
        // 360dp at xhdpi is 720 px over 320 dpi = 2.25 in, under the 2.5 in breakpoint
        assertEquals(ScreenSize.XSMALL, config.getScreenSize(app))
        // longer screen side 1280 px: the smallest image whose shorter side exceeds it is 2048x1365
        assertEquals(2048, config.getClosestScreenConfig(app)!!.imgWidth)
        // no tabs in the file: the defaults, enabled ones by position
        assertEquals(listOf("TopNews", "Sections", "YourNews", "NewsPaper", "Games"),
            Utils.getOrderedActiveBottomNavTabs(config.bottomNavTabs).map { it.title })
        // Holds both when the file has no A9 block and when it has one that is turned off.
        assertFalse(config.adsA9Config != null && config.adsA9Config.isEnabled)
    }

    @Test
    fun bundledSiteServiceAndSyncConfigsParse() {
        val menu = load(Constants.ConfigType.SECTIONS_MENU_CONFIG, SiteServiceConfig::class.java, R.raw.section_menu_config)
            .getConfig(Constants.ConfigType.SECTIONS_MENU_CONFIG) as SiteServiceConfig
        // Index 1 of the bundled menu is California, which has nested child sections; index 2 is a
        // web link.
        val california = menu.sections[1]
        assertEquals("/california", california.sectionId)
        assertEquals(Section.Type.PAGE_BUILDER, california.linkType)
        assertEquals("Weather", california.sections!![1].sectionName)
        assertEquals(Section.Type.WEB, menu.sections[2].linkType)
        assertEquals("enewspaper", menu.sections.first { it.sectionId == "enewspaper" }.subType)

        // Both getters return null, so getSyncConfig runs without an app or offline settings
        // config. The second call must return the very same object, so the result is kept after
        // the first call.
        val configManager = object : DefaultConfigManager() {
            override fun getAppConfig(): AppConfig? = null
            override fun getOfflineSettingsConfig(): SettingsConfig? = null
        }
        val sync = configManager.getSyncConfig(app)
        assertSame(sync, configManager.getSyncConfig(app))
        // the bar's sections found in the sync defaults, also below the top level
        assertNotNull(SyncConfig.findSection(menu.sections[0], sync.sections!!))
        // sections[3] has no match anywhere in the sync sections, so findSection returns null.
        assertNull(SyncConfig.findSection(menu.sections[3], sync.sections!!))
    }

    @Test
    fun remoteConfigReplacesTheBundledOneOnlyWhenItParses() {
        var body = """{"version": 7, "children": [{"id": "/remote", "name": "Remote", "type": "page-builder"}]}"""
        var code = 200
        // Port 0 lets the system choose a free port, which is read back to build the URL. The
        // handler reads body and code on every request, so the test changes the response between
        // refreshes just by reassigning them.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/bar.json") { ex ->
                val bytes = body.toByteArray()
                // A length of -1 means no response body, which the error case needs before it
                // closes the exchange.
                ex.sendResponseHeaders(code, if (code == 200) bytes.size.toLong() else -1)
                if (code == 200) ex.responseBody.use { it.write(bytes) } else ex.close()
            }
            start()
        }
        val url = "http://127.0.0.1:${server!!.address.port}/bar.json"
        val type = Constants.ConfigType.SECTIONS_BAR_CONFIG
        val manager = load(type, SiteServiceConfig::class.java, R.raw.section_bar_config, url)
        // Before any refresh, the first section comes from the bundled file.
        assertEquals("/homepage", (manager.getConfig(type) as SiteServiceConfig).sections[0].sectionId)

        // refreshConfig returns a future. Waiting on it makes the download and the swap finish
        // before the version is checked.
        manager.refreshConfig(app, type)!!.get(10, TimeUnit.SECONDS)
        assertEquals(7, (manager.getConfig(type) as SiteServiceConfig).version)

        // a later start reads the downloaded copy
        assertEquals("/remote", (load(type, SiteServiceConfig::class.java, R.raw.section_bar_config, url)
            .getConfig(type) as SiteServiceConfig).sections[0].sectionId)

        // a failed download and an unreadable one keep the current config
        code = 500
        manager.refreshConfig(app, type)!!.get(10, TimeUnit.SECONDS)
        code = 200
        body = "{ not json"
        // Both refreshes are awaited, so the version check below sees their finished outcome
        // rather than a download still in flight.
        manager.refreshConfig(app, type)!!.get(10, TimeUnit.SECONDS)
        assertEquals(7, (manager.getConfig(type) as SiteServiceConfig).version)
    }
}
