/*
 * Builds the request URLs for the config feed and its cache-key feed, then hands each request to
 * the reader manager's content manager along with a callback for the result. Both download methods
 * work the same way. Each takes the caller's URL or falls back to a string resource, fills in the
 * {{{applicationGuid}}} and {{{cacheBuster}}} placeholders, picks a cache strategy from
 * preferCache and the network state, and calls getFeed. preferCache is read when the request is
 * made, so set it first.
 */
package com.sollario.configlib

import android.text.TextUtils
import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Class for managing config download
 *
 */
class ConfigInstance {
    internal val readerManager: IReaderManager
    var preferCache: Boolean = false
    var cacheKey: CacheKeyModel? = null
    constructor(readerManager: ReaderManager) {
        this.readerManager = readerManager
    }

    /**
     * Method to download the config
     */
    fun downloadConfig(
        urlParam: String?,
        applicationGuid: String,
        contentKey: CacheKeyModel?,
        listener: ConfigListener
    ) {
        try {
            var urlVal = urlParam
            // A null or empty URL falls back to the bundled config URL resource. If that also
            // gives null, no request is made and the listener is never called.
            if (urlVal == null || TextUtils.isEmpty(urlVal)) {
                urlVal = readerManager.applicationContext?.getString(R.string.urls_sdk_config)
            }
            if (urlVal != null) {
                // The passed key's last-modified value is the cache buster, so the URL only
                // changes when that value does. For example,
                // a/{{{applicationGuid}}}?v={{{cacheBuster}}} with guid g1 and lastModified 42
                // becomes a/g1?v=42.
                val lastModified = contentKey?.lastModified ?: ""
                urlVal = urlVal
                    .replace("{{{applicationGuid}}}", applicationGuid)
                    .replace("{{{cacheBuster}}}", lastModified)

                val contentOptions = ContentOptions()
                // cache_only is chosen only when preferCache is set and a network is available but
                // not Wi-Fi. With no network, on Wi-Fi, or with preferCache off, prefer_network is
                // used.
                if(preferCache && NetworkUtils.isNetworkAvailable(readerManager.applicationContext) && !NetworkUtils.isOnWifi(
                        readerManager.applicationContext)) {
                    contentOptions.cacheStrategy = "cache_only"

                }else{
                    contentOptions.cacheStrategy = "prefer_network"
                }
                // If the content manager is null, the request is skipped without any callback.
                // Otherwise DownloadConfigListener receives the result and notifies the listener.
                readerManager.getContentManager()?.getFeed(
                    urlVal, contentOptions,
                    DownloadConfigListener(listener, this)
                )
            }

        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, throwable))
            listener.failed(ContentException(ContentException.Reason.EXCEPTION, "ConfigInstance", throwable))
        }

    }
    fun downloadConfigCacheKey(
        urlParam: String?,
        applicationGuid: String,
        listener: UpdateConfigListener
    ): Boolean {
        try {
            var urlVal = urlParam
            if (urlVal == null || TextUtils.isEmpty(urlVal)) {
                urlVal = readerManager.applicationContext?.getString(R.string.urls_sdk_cacheKey)
            }
            if (urlVal != null) {
                // Uses the current time in milliseconds, so the URL differs whenever the clock has
                // moved, unlike downloadConfig, which reuses lastModified.
                val seconds = System.currentTimeMillis().toString()

                urlVal = urlVal
                    .replace("{{{applicationGuid}}}", applicationGuid)
                    .replace("{{{cacheBuster}}}", seconds)

                val contentOptions = ContentOptions()
                if(preferCache && NetworkUtils.isNetworkAvailable(readerManager.applicationContext) && !NetworkUtils.isOnWifi(
                        readerManager.applicationContext)) {
                    contentOptions.cacheStrategy = "cache_only"
                }else{
                    contentOptions.cacheStrategy = "prefer_network"
                }

                readerManager.getContentManager()?.getFeed(
                    urlVal, contentOptions,
                    DownloadConfigCacheKeyListener(listener, this)
                )
                // true means getFeed was reached, or skipped because the content manager was null.
                // false means no URL resolved or an exception was caught.
                return true
            }

        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, throwable))
            listener.failed(ContentException(ContentException.Reason.EXCEPTION, "ConfigInstance", throwable))
        }
        return false
    }

    fun getReaderManager(): IReaderManager {
        return readerManager
    }
}
