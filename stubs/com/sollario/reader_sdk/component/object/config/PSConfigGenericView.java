// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigGenericView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** The config of a screen: its header and footer bars and its settings. */
public class PSConfigGenericView {
    public IConfigNavigationBar header;
    public IConfigNavigationBar footer;
    public PSConfigGenericViewSettings settings = new PSConfigGenericViewSettings();

    public IConfigNavigationBar getHeader() { return header; }
    public IConfigNavigationBar getFooter() { return footer; }
    public PSConfigGenericViewSettings getSettings() { return settings; }
}
