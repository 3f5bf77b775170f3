// Stand-in for com.sollario.reader_sdk.component.object.config.IConfigNavigationBar of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** The config of a header or footer bar: its settings and items. */
public interface IConfigNavigationBar {
    PSConfigNavigationBarSettings getSettings();

    PSConfigNavigationBarItems getItems();
}
