package com.sollario.configlib.model

/**
 * The config's cache key as the server gives it: the key and when the config last changed. The
 * last-modified value fills the config URL's cache buster.
 */
class CacheKeyModel(val key: String?, val lastModified: String?)
