package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.reader_sdk.widget.PSWebView

/**
 * Hands a template web view's scrolls, its recalculated scroll range and taps on its page dots to
 * the fragment.
 */
class ScrollCallback(private val fragment: TemplateWebViewFragment) : PSWebView.OnRecalculatedScrollCallback, DotProgressBar.OnDotClickListener {

    override fun onScroll(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        fragment.onWebViewScroll(scrollX, scrollY, oldScrollX, oldScrollY)
        fragment.syncPageOnScroll()
    }

    override fun onRecalculatedScroll(range: Int) {
        fragment.onRecalculatedScroll(range)
    }

    override fun onDotClicked(page: Int) {
        fragment.currentPage = page
        fragment.scrollToPage()
    }
}
