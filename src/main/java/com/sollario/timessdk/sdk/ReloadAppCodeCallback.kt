/*
 * Config listener that saves the loaded config's app code to the reader's user preferences.
 */
package com.sollario.timessdk.sdk

import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.component.preferences.ReaderPreferences

/**
 * Marks a config load as the reload for an app code (the config then comes from the app code's
 * URL); once that config is loaded, its app code is remembered in the user preferences.
 */
class ReloadAppCodeCallback : ConfigListener {

    override fun onConfigLoaded(configModel: ConfigModel?) {
        // With no config, app or code nothing is stored, and any earlier code stays.
        val code = configModel?.app?.code ?: return
        // apply writes in the background, under KEY_APP_CODE.
        ReaderPreferences.getUserPrefs().edit().putString(KEY_APP_CODE, code).apply()
    }

    companion object {
        const val KEY_APP_CODE = "appShortCode"
    }
}
