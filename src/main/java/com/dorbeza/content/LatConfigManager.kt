/*
 * Supplies the app's configuration objects from a shared ConfigManager and builds the "your news"
 * topic list from the sections menu. Each getter casts whatever configManager holds for its type,
 * so configManager must be assigned and that type loaded through loadConfig before the getter is
 * called. loadConfig reads appConfig for both section types, so CONFIG has to be loaded before
 * SECTIONS_BAR_CONFIG or SECTIONS_MENU_CONFIG. getYourNewsTopicsConfig walks the menu once, stores
 * the result in ContentUtils, and returns that stored instance on every later call.
 */
package com.dorbeza.content

import android.util.Log
import com.config.AppConfig
import com.dorbeza.LatApp
import com.dorbeza.content.utils.ContentUtils
import com.dorbeza.model.Topic
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.config.DefaultConfigManager
import com.selrator.config.Section
import com.selrator.config.SettingsConfig
import com.selrator.config.SiteServiceConfig
import com.selrator.config.YourNewsTopicsConfig
import com.evrerel.android.commons.config.ConfigManager
import com.evrerel.android.commons.config.Constants

class LatConfigManager : DefaultConfigManager() {

    /**
     * Must be set before any getter or loadConfig runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var configManager: ConfigManager
    /**
     * The non-null cast throws if the stored config is null or of another class.
     */
    override fun getAppConfig(): AppConfig =
        configManager.getConfig(Constants.ConfigType.CONFIG) as AppConfig

    override fun getSectionsBarConfig(): SiteServiceConfig =
        configManager.getConfig(Constants.ConfigType.SECTIONS_BAR_CONFIG) as SiteServiceConfig

    override fun getSectionsMenuConfig(): SiteServiceConfig =
        configManager.getConfig(Constants.ConfigType.SECTIONS_MENU_CONFIG) as SiteServiceConfig

    override fun getYourNewsTopicsConfig(): YourNewsTopicsConfig? {
        // This read happens outside the try, so a failure fetching the menu config escapes the
        // catch below.
        val sectionMenuConfig = sectionsMenuConfig

        // A cached instance wins and the menu is not re-parsed; nothing in this class clears the
        // cache.
        return ContentUtils.cachedYourNewsTopicsConfig ?:
        try {

            val sectionMenu = sectionMenuConfig.sections

            //placeholder to collect parsed (sectionMenu) data
            val topics = mutableListOf<Topic>()

            sectionMenu.forEach { mainSection ->

                // placeholder to collect parsed (child) data
                val subTopics = mutableListOf<Topic>()

                // Example: menu [A(PAGE_BUILDER, children B(PAGE_BUILDER), C(other)), D(other,
                // child E(PAGE_BUILDER))] yields topics A with sub-topic B, then E, with C and D
                // dropped.
                if (mainSection.linkType == Section.Type.PAGE_BUILDER) {

                    val secondaryMenu = mainSection.sections

                    if (!secondaryMenu.isNullOrEmpty()) {
                        secondaryMenu.forEach {
                            if (it.linkType == Section.Type.PAGE_BUILDER) {

                                subTopics.add(ContentUtils.topicFrom(it, emptyList()))
                            }
                        }
                    }
                    topics.add(ContentUtils.topicFrom(mainSection, subTopics))

                } else {

                    mainSection.sections?.forEach {
                        if (it.linkType == Section.Type.PAGE_BUILDER) {

                            topics.add(ContentUtils.topicFrom(it, emptyList()))
                        }
                    }

                }
            }

            // Lists of zero or one topic are left as they are.
            if (topics.size > 1) topics.sortWith(ContentUtils.descendingComparator())

            // Takes its version from the menu config and fills the remaining string fields with
            // empty text.
            YourNewsTopicsConfig(sectionMenuConfig.version, "","", "", null, topics.toList()).also {
                //caching the parsed instance for future use
                ContentUtils.cachedYourNewsTopicsConfig = it
            }

        } catch (ex: Exception) {
            // Any exception while parsing is logged and replaced by an empty version-1 config,
            // which is not cached, so the next call parses again.
            Log.e("buildYourNewsTopicsFromSectionsMenuException", ex.stackTraceToString())
            YourNewsTopicsConfig(1, "","", "", null, emptyList())
        }
    }
    override fun getOfflineSettingsConfig(): SettingsConfig? = null

    fun loadConfig(app: LatApp, type: Constants.ConfigType) {
        val configModel = when (type) {
            Constants.ConfigType.CONFIG -> {
                ConfigManager.ConfigModel(
                    AppConfig::class.java,
                    R.raw.config,
                    app.getString(R.string.configRemoteLocation)
                )
            }
            Constants.ConfigType.SECTIONS_BAR_CONFIG -> {
                // The V2 URL is used when present; a null V2 URL falls back to the older
                // siteServiceBarUrl, with the same bundled raw resource either way.
                appConfig.siteServiceV2BarUrl?.let {
                    ConfigManager.ConfigModel(
                        SiteServiceConfig::class.java,
                        R.raw.section_bar_config,
                        it
                    )
                } ?: run {
                    ConfigManager.ConfigModel(
                        SiteServiceConfig::class.java,
                        R.raw.section_bar_config,
                        appConfig.siteServiceBarUrl
                    )
                }
            }
            Constants.ConfigType.SECTIONS_MENU_CONFIG -> {
                appConfig.siteServiceV2MenuUrl?.let {
                    ConfigManager.ConfigModel(
                        SiteServiceConfig::class.java,
                        R.raw.section_menu_config,
                        it
                    )
                } ?: run {
                    ConfigManager.ConfigModel(
                        SiteServiceConfig::class.java,
                        R.raw.section_menu_config,
                        appConfig.siteServiceMenuUrl
                    )
                }
            }
            else -> {
                // Any other type is ignored and nothing is registered.
                return
            }
        }
        // The model must be registered before init and refresh, which are called with the same
        // type.
        configManager.addConfig(type, configModel)
        configManager.initConfig(app, type)
        configManager.refreshConfig(app, type)
    }
}
