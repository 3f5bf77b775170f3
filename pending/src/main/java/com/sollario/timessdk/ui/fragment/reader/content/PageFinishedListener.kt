package com.sollario.timessdk.ui.fragment.reader.content

import android.view.ViewTreeObserver
import android.webkit.WebView

/**
 * Waits for a loaded template web view to be measured, then sets up its page once and stops
 * listening.
 */
class PageFinishedListener(private val view: WebView, private val fragment: TemplateWebViewFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            if (fragment.pageFinishedListener === this) {
                fragment.pageFinishedListener = null
            }
            fragment.pageWidth = view.measuredWidth
            fragment.initPage(view.measuredWidth, view.measuredHeight)
        }
    }
}
