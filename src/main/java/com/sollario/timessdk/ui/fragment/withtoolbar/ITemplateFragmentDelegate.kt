/*
 * A template page's requests to its host: a Context, in-app browser links, texts, node popovers
 * and loading other pages by id.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.content.Context

/** Hears the requests of a template page (links, texts, popovers, page loads). */
interface ITemplateFragmentDelegate {
    fun getContext(): Context?

    fun onInAppBrowserRequested(link: String?)

    fun onTextRequested(link: String?)

    fun onShowPopover(a_pageId: String?, a_nodeId: String?)

    fun onPageLoadRequested(a_pageId: String?)
}
