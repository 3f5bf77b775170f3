// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigGenericView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/**
 * The config of a screen: its header and footer bars (set in code from the app's toolbar config,
 * not read from config.json) and its settings.
 */
public class PSConfigGenericView {
    public transient IConfigNavigationBar header;
    public transient IConfigNavigationBar footer;
    public PSConfigGenericViewSettings settings = new PSConfigGenericViewSettings();

    public IConfigNavigationBar getHeader() { return header; }
    public IConfigNavigationBar getFooter() { return footer; }
    public PSConfigGenericViewSettings getSettings() { return settings; }
}
