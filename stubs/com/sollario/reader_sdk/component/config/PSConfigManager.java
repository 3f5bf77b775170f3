// Stand-in for the config manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.config;

import com.google.gson.Gson;
import com.sollario.reader_sdk.component.object.config.PSConfig;

/** Holds the engine config (reader and archive settings, edition rules). */
public class PSConfigManager {
    private PSConfig config = new PSConfig();
    private boolean nativeShareDisabled;

    /** Seconds after which the reader hides its bars; -999 for never (a user preference). */
    public int readerAutoHideNavBars = -999;

    public PSConfig getConfig() { return config; }
    public void setConfig(PSConfig config) { this.config = config != null ? config : new PSConfig(); }

    /** Reads the config from its JSON form (the fields of PSConfig). */
    public void loadConfig(String json) {
        setConfig(new Gson().fromJson(json, PSConfig.class));
    }

    /** The default publication's id (config field "uniqueId"). */
    public String getUniqueId() { return config.uniqueId; }

    public void disableNativeShare(boolean disabled) { nativeShareDisabled = disabled; }
    public boolean isNativeShareDisabled() { return nativeShareDisabled; }

    /** The placeholder image URL of page browsers and popovers (config field pageBrowserPlaceholderImage). */
    public String getPageBrowserPlaceholderImage() { return config.pageBrowserPlaceholderImage; }
}
