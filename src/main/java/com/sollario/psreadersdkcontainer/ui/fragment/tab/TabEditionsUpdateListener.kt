/*
 * Closes the tab's load chain by passing the stored app config to the listener, whatever the
 * editions update returned.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import com.selrator.TabTouchListener
import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * The last step of the e-newspaper tab's config load (ActionRunnable 12): once the downloaded
 * editions are brought up to date (or could not be), the listener hears that the tab has loaded
 * with the app config it was given.
 */
class TabEditionsUpdateListener(
    private val appConfig: ConfigModel?,
    private val listener: TabTouchListener
) : PublishedEditionsListener {

    override fun loaded(model: PublishedEditionsModel?) {
        // The updated editions model is not passed on; only the config is.
        listener(appConfig)
    }

    override fun failed(exception: ContentException?) {
        ReaderManager.reportError(exception)
        // A failed update is reported but does not block the tab: the listener still gets the same
        // config.
        listener(appConfig)
    }
}
