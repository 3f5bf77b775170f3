/*
 * Provides a minimal application for core tests. On creation it registers the bundled app,
 * sections bar and sections menu configs from raw resources and initialises every config type. Its
 * config manager then reads each config back from that store by type. The content manager is a
 * settable field: provideContentManager fails if it was never set, while provideAppController
 * receives it as it is, possibly null.
 */
package com.selrator

import com.evrerel.android.commons.config.ConfigManager
import com.evrerel.android.commons.config.Constants
import com.selrator.config.DefaultConfigManager
import com.selrator.config.IConfigManager
import com.selrator.config.SettingsConfig
import com.selrator.config.SiteServiceConfig
import com.selrator.content.ContentManager
import com.spreedinc.providers.talrotia.ladailynews.R

/** An app that gives the core its bundled configs, for tests of the core without the app's screens. */
class TestCoreApp : BaseApplication(), IMainApp {
    val configs = ConfigManager()
    var contentManager: ContentManager? = null

    /**
     * Each getter casts the stored config to its return type, so a config of another class fails
     * at the cast.
     */
    private val manager = object : DefaultConfigManager() {
        override fun getAppConfig() = configs.getConfig(Constants.ConfigType.CONFIG) as com.config.AppConfig
        override fun getSectionsBarConfig() = configs.getConfig(Constants.ConfigType.SECTIONS_BAR_CONFIG) as SiteServiceConfig
        override fun getSectionsMenuConfig() = configs.getConfig(Constants.ConfigType.SECTIONS_MENU_CONFIG) as SiteServiceConfig
        override fun getOfflineSettingsConfig(): SettingsConfig? = null
    }

    override fun onCreate() {
        super.onCreate()
        configs.addConfig(Constants.ConfigType.CONFIG, ConfigManager.ConfigModel(com.config.AppConfig::class.java, R.raw.config, null))
        configs.addConfig(Constants.ConfigType.SECTIONS_BAR_CONFIG, ConfigManager.ConfigModel(SiteServiceConfig::class.java, R.raw.section_bar_config, null))
        configs.addConfig(Constants.ConfigType.SECTIONS_MENU_CONFIG, ConfigManager.ConfigModel(SiteServiceConfig::class.java, R.raw.section_menu_config, null))
        // Loops over every ConfigType value, not only the three registered above.
        Constants.ConfigType.values().forEach { configs.initConfig(this, it) }
    }

    override fun getConfigManager(): IConfigManager = manager
    override fun provideAppController(): MainAppController = MainAppController(this, null, null, contentManager)
    /**
     * Throws if a test has not assigned contentManager first.
     */
    override fun provideContentManager(): ContentManager = contentManager!!
    override fun createAppStateListener(): BaseAppStateListener? = null
}
