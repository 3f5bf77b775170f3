/*
 * Declares one callback that takes a live URL, possibly null, and the current page index.
 */
package com.sollario.timessdk.ui.fragment.reader.content

/** Told when the page script of a template web view selects an article by its live URL. */
interface PageSelectListener {
    fun launchPageForLiveUrl(liveUrl: String?, currentPage: Int)
}
