package com.sollario.timessdk.ui.fragment.reader.content

import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

/**
 * The posted steps of a template web view, chosen by [step]: 0 show the page dots on the current
 * page, 1 snap to the nearest page after a scroll, 2 recount the pages after the scroll range
 * changed, 3 run a pending onActivePage request once the page is set up, 4/7 block touches while a
 * selected article opens and 5/8 allow them again, 6/9 report the first scroll of the content,
 * 10 end a page animation.
 */
class TemplateRunnable(private val fragment: TemplateWebViewFragment, private val step: Int) : Runnable {

    override fun run() {
        try {
            when (step) {
                0 -> fragment.dotProgressBar?.let {
                    it.visibility = View.VISIBLE
                    it.setCurrentPage(fragment.currentPage)
                }
                1 -> {
                    fragment.calculateCurrentPage()
                    fragment.scrollToPage()
                }
                2 -> fragment.updateDotProgress()
                3 -> if (fragment.needsPageInit && fragment.pageWidth > 0) {
                    fragment.needsPageInit = false
                    fragment.notifyActivePage(fragment)
                }
                4, 7 -> fragment.mWebView?.setShouldBlockTouch(true)
                5, 8 -> fragment.mWebView?.setShouldBlockTouch(false)
                6, 9 -> {
                    val action = Action(Action.ActionName.CUSTOM_ACTION, TemplateWebViewFragment::class.java.simpleName)
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                    action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, "contentScrolled")
                    action.addParam(Action.ActionParam.PAGE_GUID, fragment.mArticleId)
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
                }
                10 -> {
                    fragment.isAnimating = false
                    fragment.mWebView?.setShouldBlockTouch(false)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }
}
