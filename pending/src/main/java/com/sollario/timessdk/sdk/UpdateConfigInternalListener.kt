package com.sollario.timessdk.sdk

import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.ConfigListener

/** Applies a loaded config to the SDK manager, which then tells the callback; failures go to the callback. */
class UpdateConfigInternalListener(val sdkManager: SdkManager, val callback: ConfigListener?) : ConfigListener {

    override fun onConfigLoaded(configModel: ConfigModel?) {
        sdkManager.applyConfigModel(configModel, callback)
    }

    override fun failed(e: Exception?) {
        callback?.failed(e)
    }
}
