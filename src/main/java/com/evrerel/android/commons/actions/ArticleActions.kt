/*
 * Screens implement this by supplying articleUrl, and they inherit cleanArticleUrl.
 */
package com.evrerel.android.commons.actions

import android.net.Uri

/** A screen showing the site's articles, which embeds and links are checked against. */
interface ArticleActions {
    /** The article service's URL. */
    val articleUrl: String

    /** The scheme and host of the article service ("https://www.example.com"); "" when it has none. */
    fun cleanArticleUrl(): String {
        val uri = Uri.parse(articleUrl)
        return if (uri.scheme == null || uri.host == null) "" else "${uri.scheme}://${uri.host}"
    }
}
