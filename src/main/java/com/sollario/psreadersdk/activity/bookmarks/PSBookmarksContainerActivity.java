/*
 * Configures the bookmarks screen by giving BookmarksContainerActivity its layout and the header
 * bar, footer bar and view settings held in the bookmarks section of the shared config;
 * PSDownloadsContainerActivity extends it and swaps each of these for the downloads section.
 */
package com.sollario.psreadersdk.activity.bookmarks;

import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.spreedinc.providers.talrotia.ladailynews.R;

public class PSBookmarksContainerActivity extends BookmarksContainerActivity {

    @Override
    public int getLayout() {
        return R.layout.psbookmarks_container_activity;
    }

    @Override
    public IConfigNavigationBar getConfigHeaderNavBar() {
        return getConfig().getBookmarks().getHeader();
    }

    @Override
    public IConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getBookmarks().getFooter();
    }

    @Override
    public PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getBookmarks().getSettings();
    }

}
