/*
 * Holds two article service base URLs from the app config; both stay null until the config sets
 * them.
 */
package com.selrator.config

/**
 * Articles part of the app config: the article service URL and, when set, the preview service URL
 * that article paths are loaded from instead.
 */
class Articles {
    var articleUrl: String? = null
    var fusionArticleUrl: String? = null
}
