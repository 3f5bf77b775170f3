/*
 * A single callback delivers the bookmarked pages or the exception that stopped reading them;
 * either may be null.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.`object`.content.BaseContent

/** Gets the bookmarked pages the reader asked for (or why they could not be read). */
interface IBookmarkManagerDelegate {
    fun onBookmarksResponse(a_pages: List<BaseContent>?, a_exception: Throwable?)
}
