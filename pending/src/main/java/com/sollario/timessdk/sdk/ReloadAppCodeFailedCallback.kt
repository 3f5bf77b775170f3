package com.sollario.timessdk.sdk

import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Hears the config loaded for an app code: the app restarts on it; when it fails, published
 * editions are used again, as before the reload.
 */
class ReloadAppCodeFailedCallback(val sdkManager: SdkManager) : ConfigListener {

    override fun onConfigUpdated(configModel: ConfigModel?) {
        sdkManager.restartApp()
    }

    override fun failed(e: Exception?) {
        sdkManager.usePublishedEditions = true
        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
    }
}
