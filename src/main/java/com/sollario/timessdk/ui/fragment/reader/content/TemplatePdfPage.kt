/*
 * Extends the PDF page fragment for template pages and keeps the root view's top and bottom
 * padding in line with an optional IContentDelegate. On a toolbar-change action, handleAction asks
 * hasPageChanged whether the delegate's height, width, top padding or bottom padding differ from
 * the values last stored. Only then does it post updatePadding to run on the root view after 333
 * ms. updatePadding stores the size again and sets padding only when it differs from the view's.
 * The class also handles a double-tap zoom setting and themes the progress bar. Connection errors
 * in "Puzzles" sections get a refresh icon and their own message, and most methods report caught
 * exceptions rather than throwing.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

class TemplatePdfPage : PSPdfPageFragment() {
    /**
     * Source of size and padding for each template page. While it is null, hasPageChanged reads
     * all four values as 0 and updatePadding keeps the view's padding.
     */
    var contentDelegate: IContentDelegate? = null

    /**
     * Baseline for change detection, starting at 0. hasPageChanged writes all four fields, while
     * updatePadding writes only height and width.
     */
    var lastHeight = 0;
    var lastWidth = 0;
    var lastPaddingTop = 0
    var lastPaddingBottom = 0

    /**
     * Returns true and stores all four values when any one of them differs. For example, with
     * 0/0/0/0 stored and a delegate reporting 800x600 with top 56 and bottom 0, it returns true.
     * An immediate repeat returns false, and a later change of top padding alone to 80 returns
     * true.
     */
    fun hasPageChanged(templatePage: TemplatePage): Boolean {
        return try {
            var height = contentDelegate?.getHeight(templatePage)?: 0
            var width = contentDelegate?.getWidth(templatePage)?: 0
            var top = contentDelegate?.getPaddingTop(templatePage)?: 0
            var bottom = contentDelegate?.getPaddingBottom(templatePage)?: 0
            //Only change if we need to
            if (height == lastHeight && width == lastWidth && top == lastPaddingTop && bottom == lastPaddingBottom) {
                false
            } else {
                lastHeight = height
                lastWidth = width
                lastPaddingTop = top
                lastPaddingBottom = bottom
                true
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            // A delegate exception counts as no change, so nothing is scheduled.
            false
        }
    }

    /**
     * Needs a TemplatePage in mContent; otherwise it returns without touching the view.
     */
    fun updatePadding() {
        try {
            if(mContent!=null && mContent!!.page!=null && mContent!!.page is TemplatePage) {
                val templatePage = mContent!!.page as TemplatePage
                // Refreshes only the size baseline. The padding baseline stays whatever
                // hasPageChanged last stored.
                lastHeight = contentDelegate?.getHeight(templatePage)?: 0
                lastWidth = contentDelegate?.getWidth(templatePage)?: 0
                mRootView?.let {
                    // A null delegate yields the view's current padding, so nothing changes. For
                    // example, a view top of 0 and a delegate top of 56 sets the top padding to 56
                    // and keeps left and right.
                    val topPadding = contentDelegate?.getPaddingTop(templatePage)?: it.paddingTop
                    val bottomPadding = contentDelegate?.getPaddingBottom(templatePage)?: it.paddingBottom
                    if(topPadding != it.paddingTop || bottomPadding != it.paddingBottom) {
                        //Only update if we have to
                        it.setPadding(it.paddingLeft, topPadding, it.paddingRight, bottomPadding)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * One function object, reused by each DelayedCallback posted from handleAction.
     */
    val updatePaddingAction: () -> Unit = {
        updatePadding()
    }

    override fun getErrorIcon(error: BaseError): Drawable? {
        try {
            if (context != null) {
                val page = mContent.page
                if (page is TemplatePage) {
                    // Only a connection error on a page whose section starts with "Puzzles",
                    // ignoring case, gets the refresh icon. A null context or any other case uses
                    // the superclass icon.
                    if (ContentException.Reason.CONNECTION_ERROR == error) {
                        if ((page as TemplatePage).section.startsWith("Puzzles", ignoreCase = true)) {
                            return context!!.getDrawable(com.sollario.reader_sdk.R.drawable.ic_refresh)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return super.getErrorIcon(error)
    }

    /**
     * Whatever branch runs here, the action then goes to the superclass, whose result is returned.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {
                Action.ActionName.TOOLBAR_CHANGED -> {
                    if (mContent != null) {
                        val page = mContent!!.page
                        if (page is TemplatePage) {
                            // Because hasPageChanged records the new values, repeated toolbar
                            // actions with the same size and padding schedule nothing.
                            if (hasPageChanged((page as TemplatePage))) {
                                mRootView?.removeCallbacks(DelayedCallback(updatePaddingAction, 13))
                                // The padding is applied 333 ms later on the root view's queue,
                                // not within this call.
                                mRootView?.postDelayed(DelayedCallback(updatePaddingAction, 14), 333L)
                            }
                        }
                    }
                }
                Action.ActionName.UPDATE_SETTING -> {
                    //Allow double tap
                    if (action!!.params.containsKey(Action.ActionParam.FLAG) && action.params[Action.ActionParam.FLAG] as? String == "enableDoubleTap") {
                        if (action.params.containsKey(Action.ActionParam.VALUE)) {
                            (action.params[Action.ActionParam.VALUE] as? Boolean)?.let {
                                // Applied only when FLAG is exactly "enableDoubleTap" and VALUE is
                                // a Boolean. Other values leave both the field and the view
                                // control as they were.
                                mDoubleTapEnable = it
                                mPdfViewCtrl.setAllowDoubleTapZoom(it)
                            }
                        }
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return super.handleAction(action)
    }

    override fun loadPageContent(group: PageGroup, contentListener: IContentManager.IContentListener<PageGroup>) {
        // The caller's listener is wrapped with the group and this fragment, so load callbacks
        // pass through LoadPageContentInternalListener first.
        super.loadPageContent(group, LoadPageContentInternalListener(contentListener, group, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Unregisters this fragment from the action manager once the superclass has torn down.
            // Null managers make this a no-op, and errors are reported.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun showProgressBar() {
        super.showProgressBar()
        try {
            // Applied after the superclass shows the bar, so these filters replace its tint. In
            // dark mode both drawables turn white.
            mProgressBar?.also { bar ->
                if (SdkManagerInstance.sdkManager?.readerManager?.isDarkMode() == true) {
                    bar.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    bar.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                } else {
                    // An empty colour string is ignored, and so is a parsed value of 0, which
                    // leaves the existing tint.
                    SdkManagerInstance.sdkManager?.configModel?.app?.theme?.progressColour?.let {
                        if (!TextUtils.isEmpty(it)) {
                            var colour = ColourUtils.parseColour(it)
                            if (colour != 0) {
                                bar.progressDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                                bar.indeterminateDrawable?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun translateException(error: BaseError): String {
        try {
            val page = mContent.page
            if (page is TemplatePage) {
                if (ContentException.Reason.CONNECTION_ERROR == error) {
                    // Same section test as getErrorIcon, so puzzle pages pair the refresh icon
                    // with this connection message.
                    if ((page as TemplatePage).section.startsWith("Puzzles", ignoreCase = true)) {
                        return getString(com.spreedinc.providers.talrotia.ladailynews.R.string.puzzles_error_message)
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        // All other errors, pages and failed checks fall back to the superclass text.
        return super.translateException(error)
    }
}
