// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** Reader settings: page fitting, spreads, page browser on launch, overlay bars. */
public class PSConfigGenericReaderSettings extends PSConfigGenericViewSettings {
    public Boolean broadsheet;
    public Boolean dpsOnLaunch;
    public Boolean pageBrowserOnLaunch;
    public boolean navbarOverlayMode;
}
