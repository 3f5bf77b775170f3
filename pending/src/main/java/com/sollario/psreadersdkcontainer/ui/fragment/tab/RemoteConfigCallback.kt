package com.sollario.psreadersdkcontainer.ui.fragment.tab

import com.selrator.TabTouchListener
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * The tab's remote config: the tab goes on loading with it; when it can't be had, with none (the
 * app's own files then supply the toolbar and settings).
 */
class RemoteConfigCallback(val fragment: SollaRioEditionFragment, val listener: TabTouchListener) : ConfigListener {

    override fun onConfigLoaded(configModel: ConfigModel?) {
        fragment.submitConfigLoad(configModel, listener)
    }

    override fun failed(e: Exception?) {
        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        fragment.submitConfigLoad(null, listener)
    }
}
