package com.sollario.psreadersdkcontainer.ui.fragment.tab

import com.selrator.TabTouchListener
import com.sollario.CustomSollaRioEditionFragment
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Once the reader config's resources are cached, the tab loads its remote config (by its app
 * code); a failure tells the listener with null.
 */
class DeliverContentCallback(val fragment: CustomSollaRioEditionFragment, val listener: TabTouchListener) :
    IContentManager.IContentListener<PSConfig> {

    override fun deliverContent(content: PSConfig?) {
        fragment.loadRemoteConfig(listener)
    }

    override fun failed(exception: ContentException?) {
        ReaderManager.reportError(exception)
        listener(null)
    }
}
