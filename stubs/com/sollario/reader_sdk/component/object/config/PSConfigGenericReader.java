// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigGenericReader of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** The reader screen's config: bars, reader settings and whether to offer a download on read. */
public class PSConfigGenericReader extends PSConfigGenericView {
    public boolean showEditionDownloadOnRead;
    /** The reader's settings (this field stands for the screen settings of the base class). */
    public PSConfigGenericReaderSettings settings = new PSConfigGenericReaderSettings();

    @Override
    public PSConfigGenericReaderSettings getSettings() {
        return settings;
    }
}
