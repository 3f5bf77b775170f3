package com.sollario.timessdk.ui.fragment.reader.content

import android.view.View
import android.view.ViewTreeObserver

/**
 * Follows the layout of a template web view's root: when its width changes the page width is taken
 * again and the paged article's dots are recounted.
 */
class LayoutListener(private val fragment: TemplateWebViewFragment, private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val width = fragment.mWebView?.measuredWidth ?: view.measuredWidth
        if (width > 0 && width != fragment.pageWidth) {
            fragment.pageWidth = width
            fragment.updateDotProgress()
        }
    }
}
