/*
 * Gives access to the parsed configs; the code shown reaches it through
 * IMainApp.getConfigManager() and reads the app config and the sections bar config.
 */
package com.selrator.config;

/**
 * Where the app's screens get its configs: the app config, the site service configs that list the
 * sections of the bar and the menu, the settings screens' configs and the Your News topics.
 */
public interface IConfigManager {
    AppConfig getAppConfig();

    SiteServiceConfig getSiteServiceConfig();

    SiteServiceConfig getSectionsBarConfig();

    SiteServiceConfig getSectionsMenuConfig();

    SettingsConfig getSettingsConfig();

    SettingsConfig getOfflineSettingsConfig();

    YourNewsTopicsConfig getYourNewsTopicsConfig();
}
