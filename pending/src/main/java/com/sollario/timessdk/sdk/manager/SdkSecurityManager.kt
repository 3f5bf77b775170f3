package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.component.security.PSSecurityManager

/** The SDK's security manager: the engine's, observing the reader's actions (route 5 of ActionRouter). */
class SdkSecurityManager(readerManager: ReaderManager) : PSSecurityManager(readerManager) {
    val actionObserver = ActionRouter(this, 5)

    init {
        readerManager.getActionManager().addObserver(actionObserver)
    }
}
