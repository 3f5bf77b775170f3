// Stand-in for com.sollario.reader_sdk.fragment.withtoolbar.PSReaderWithToolbarFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.withtoolbar;

import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;

/** The reader with bars whose config is the engine config's reader section. */
public class PSReaderWithToolbarFragment extends ReaderWithToolbarFragment {

    /**
     * Every getter fetches the config afresh from the engine singleton, so each call sees the
     * current reader section.
     */
    private PSConfig config() {
        return ReaderManagerInstance.getInstance().getConfigManager().getConfig();
    }

    @Override
    public IConfigNavigationBar getConfigHeaderNavBar() {
        return config().getReader().getHeader();
    }

    @Override
    public IConfigNavigationBar getConfigFooterNavBar() {
        return config().getReader().getFooter();
    }

    public PSConfigGenericReaderSettings getConfigSettings() {
        return config().getReader().getSettings();
    }
}
