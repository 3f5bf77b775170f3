/*
 * Subclass of the engine's edition manager that captures the application context when it is built.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Application
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager

/** The SDK's edition manager: the engine's, with the application at hand for its messages. */
class SdkEditionManager(readerManager: ReaderManager) : PSEditionManager(readerManager) {
    /**
     * Read once in the constructor, from the ReaderManager passed in.
     */
    val mApplication: Application = readerManager.getApplicationContext()
}
