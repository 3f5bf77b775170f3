// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfig of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;
import java.util.Map;

/** The engine config: the screens' configs, edition rules, colours and reader switches. */
public class PSConfig {
    public PSConfigGenericReader reader = new PSConfigGenericReader();
    public PSConfigGenericView archive = new PSConfigGenericView();
    public PSConfigGenericView search = new PSConfigGenericView();
    public PSConfigGenericView bookmarks = new PSConfigGenericView();
    public PSConfigGenericView downloads = new PSConfigGenericView();
    public PSConfigGenericView pageBrowser = new PSConfigGenericView();
    /** The host's edition rules, handed to the edition parser. */
    public transient Object editionRules;
    /** Named colours ("reader_primary", ...) as colour strings. */
    public Map<String, String> colours = new HashMap<>();
    /** Texts shown by the reader, by key (see PSLanguageTranslations). */
    public Map<String, String> translations = new HashMap<>();
    /** Id of the publication the archive opens by default. */
    public String uniqueId;
    public boolean allowScreenshots = true;
    public boolean forceSinglePageMode;
    /** The image shown while page images load in browsers and popovers (a URL), or null. */
    public String pageBrowserPlaceholderImage;
    public transient PSConfigTemplateFrame templateFrameConfig;

    public PSConfigGenericReader getReader() { return reader; }
    public PSConfigGenericView getArchive() { return archive; }
    public PSConfigGenericView getSearch() { return search; }
    public PSConfigGenericView getBookmarks() { return bookmarks; }
    public PSConfigGenericView getDownloads() { return downloads; }
    public PSConfigGenericView getPageBrowser() { return pageBrowser; }
    public void setTemplateFrameConfig(PSConfigTemplateFrame frame) { templateFrameConfig = frame; }
}
