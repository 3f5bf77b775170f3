/*
 * Receives the outcome of the cache-key check: either the new key with its change flag, or a
 * failure.
 */
package com.sollario.configlib

import com.sollario.configlib.model.CacheKeyModel

/** Hears whether the config changed since it was last downloaded, from its cache key. */
interface UpdateConfigListener {
    /** The cache key arrived; changed is true when it differs from the one last seen. */
    fun onCacheKey(cacheKey: CacheKeyModel, changed: Boolean)

    /**
     * The exception may be null.
     */
    fun failed(e: Exception?)
}
