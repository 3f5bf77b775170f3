/*
 * Every callback has a default body, so a listener overrides only what it needs; one that
 * overrides onConfigUpdated alone hears both loads and updates.
 */
package com.sollario.configlib.util

import com.sollario.configlib.model.ConfigModel

/** Hears the outcome of a config download: the parsed config, or the failure. */
interface ConfigListener {
    /** A downloaded config was parsed and stored; by default this counts as an update. */
    fun onConfigLoaded(configModel: ConfigModel?) {
        onConfigUpdated(configModel)
    }

    fun onConfigUpdated(configModel: ConfigModel?) {}

    fun failed(e: Exception?) {}
}
