// Stand-in for com.sollario.reader_sdk.component.object.config.IConfigMenu of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** The config of the side menu: its header and footer bars. */
public interface IConfigMenu {
    IConfigNavigationBar getHeader();

    IConfigNavigationBar getFooter();
}
