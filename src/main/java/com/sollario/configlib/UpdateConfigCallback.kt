/*
 * Both outcomes of the cache-key request lead to one config download. Success uses the fresh key,
 * and failure uses the key last stored. The download's listener reports success to the outer
 * listener first, then to the reload callback. On failure it retries once from backupUrl when that
 * is allowed.
 */
package com.sollario.configlib

import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.ConfigListener
import com.sollario.timessdk.sdk.ReloadAppCodeCallback

/**
 * After the config's cache key (or its failure, when offline), downloads the config and hands it
 * to the listener. The config comes from the default config URL, and from backupUrl when that
 * fails; for an app-code reload (a reload callback is given) it comes from backupUrl, the app
 * code's config, and the reload callback hears of it too.
 */
class UpdateConfigCallback(
    val reloadCallback: ReloadAppCodeCallback?,
    val instance: ConfigInstance,
    val backupUrl: String?,
    val applicationGuid: String,
    val listener: ConfigListener
) : UpdateConfigListener {

    override fun onCacheKey(cacheKey: CacheKeyModel, changed: Boolean) {
        load(cacheKey)
    }

    override fun failed(e: Exception?) {
        load(instance.cacheKey)
    }

    private fun load(cacheKey: CacheKeyModel?) {
        // A null URL is passed on the ordinary path. Only an app-code reload asks for backupUrl at
        // once.
        val url = if (reloadCallback != null) backupUrl else null
        instance.downloadConfig(url, applicationGuid, cacheKey, object : ConfigListener {
            override fun onConfigLoaded(configModel: ConfigModel?) {
                listener.onConfigLoaded(configModel)
                reloadCallback?.onConfigLoaded(configModel)
            }

            override fun failed(e: Exception?) {
                if (reloadCallback == null && !backupUrl.isNullOrEmpty()) {
                    // The retry reports straight to the outer listener, so a failed backup
                    // download is not retried again.
                    instance.downloadConfig(backupUrl, applicationGuid, cacheKey, listener)
                } else {
                    listener.failed(e)
                }
            }
        })
    }
}
