package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.published.getEditions

/**
 * The saved-articles browser of the published editions: an article whose edition is not among the
 * stored ones is dated with its published edition's name.
 */
open class PublishedMyContentBrowserFragment : MyContentBrowserFragment() {

    override fun buildPageBrowserPage(browsable: IBrowsable?): PageBrowserPage {
        val page = super.buildPageBrowserPage(browsable)
        if (page.date == null && browsable != null) {
            val manager = SdkManagerInstance.sdkManager?.publishedEditionsManager
            page.date = manager?.findEditionByGuid(browsable.editionGuid ?: "", manager.getEditions())?.getName()
        }
        return page
    }
}
