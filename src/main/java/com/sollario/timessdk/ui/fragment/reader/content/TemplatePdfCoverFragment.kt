/*
 * Extends the PDF cover fragment for template pages and keeps the root view's top and bottom
 * padding in line with values from an optional IContentDelegate. A toolbar-change action goes
 * through handleAction to hasPageChanged, which compares the delegate's height and width with the
 * last stored pair. Only when that pair changes is updatePadding posted to the root view to run
 * 333 ms later. updatePadding reads the size into the same fields and sets padding only when it
 * differs. It also applies a double-tap zoom setting and tints the progress bar. Connection errors
 * in sections named "Puzzles…" get a refresh icon and their own message, and most methods report
 * caught exceptions through ReaderManager.reportError.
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
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfCoverFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

class TemplatePdfCoverFragment : PSPdfCoverFragment() {

    /**
     * Last size read from the delegate for the current page, starting at 0. Both hasPageChanged
     * and updatePadding write it, so whichever ran last sets the baseline for the next comparison.
     */
    var lastHeight = 0;
    var lastWidth = 0;

    /**
     * Supplies height, width and top and bottom padding for each template page. While it is null
     * the size reads as 0x0 and updatePadding keeps the view's current padding.
     */
    var contentDelegate: IContentDelegate? = null

    /**
     * Returns true and stores the new size only when height or width differs from the stored pair.
     * For example, with 0x0 stored and the delegate reporting 800x600 it returns true, and an
     * immediate second call returns false.
     */
    fun hasPageChanged(templatePage: TemplatePage): Boolean {
        return try {
            var height = contentDelegate?.getHeight(templatePage)?: 0
            var width = contentDelegate?.getWidth(templatePage)?: 0
            //Only change if we need to
            if (height == lastHeight && width == lastWidth) {
                false
            } else {
                lastHeight = height
                lastWidth = width
                true
            }
        } catch (e: Exception) {
            // A failing delegate counts as no change, so no padding update is scheduled.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            false
        }
    }

    /**
     * Does nothing unless mContent holds a TemplatePage; failures are reported, not thrown.
     */
    fun updatePadding() {
        try {
            if(mContent!=null && mContent!!.page!=null && mContent!!.page is TemplatePage) {
                val templatePage = mContent!!.page as TemplatePage
                // Storing the size here means a later TOOLBAR_CHANGED schedules work only if the
                // size moves again after this layout.
                lastHeight = contentDelegate?.getHeight(templatePage)?: 0
                lastWidth = contentDelegate?.getWidth(templatePage)?: 0
                mRootView?.let {
                    // Falling back to the view's own padding makes a null delegate a no-op. For
                    // example, a current top of 0 and a delegate top of 56 leads to setPadding
                    // with top 56, while left and right stay as they were.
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
     * Held as one field, so every DelayedCallback below wraps the same function object.
     */
    val updatePaddingAction: () -> Unit = {
        updatePadding()
    }

    override fun getErrorIcon(error: BaseError): Drawable? {
        try {
            if (context != null) {
                val page = mContent.page
                if (page is TemplatePage) {
                    // The refresh icon applies only to connection errors on pages whose section
                    // starts with "Puzzles", ignoring case. Everything else, including a null
                    // context, falls through to the superclass icon.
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

    override fun getPageTypeDef(): String {
        return "template"
    }

    /**
     * Every action is still passed to the superclass afterwards, and its result is returned
     * whether or not a branch here handled it.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {
                Action.ActionName.TOOLBAR_CHANGED -> {
                    if (mContent != null) {
                        val page = mContent!!.page
                        if (page is TemplatePage) {
                            // hasPageChanged also stores the new size, so the same size arriving
                            // again returns false and posts nothing.
                            if (hasPageChanged((page as TemplatePage))) {
                                mRootView?.removeCallbacks(com.sollario.timessdk.ui.fragment.reader.content.DelayedCallback(updatePaddingAction, 11))
                                // The padding is applied on the view's message queue after 333 ms,
                                // not during this call.
                                mRootView?.postDelayed(com.sollario.timessdk.ui.fragment.reader.content.DelayedCallback(updatePaddingAction, 12), 333L)
                            }
                        }
                    }
                }
                Action.ActionName.UPDATE_SETTING -> {
                    //Allow double tap
                    if (action!!.params.containsKey(Action.ActionParam.FLAG) && action.params[Action.ActionParam.FLAG] as? String == "enableDoubleTap") {
                        if (action.params.containsKey(Action.ActionParam.VALUE)) {
                            (action.params[Action.ActionParam.VALUE] as? Boolean)?.let {
                                // The FLAG must equal "enableDoubleTap" exactly. A VALUE that is
                                // not a Boolean leaves both the field and the view control
                                // unchanged.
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
        // Wraps the caller's listener together with the group and this fragment, so load results
        // reach the caller through LoadCoverContentInternalListener.
        super.loadPageContent(group, LoadCoverContentInternalListener(contentListener, group, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Runs after the superclass teardown and removes this fragment as an action observer.
            // A missing reader manager or action manager makes it a no-op.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun showProgressBar() {
        super.showProgressBar()
        try {
            // Runs after the superclass has shown the bar, so these filters replace its tint. Dark
            // mode forces white onto both drawables.
            mProgressBar?.also { bar ->
                if (SdkManagerInstance.sdkManager?.readerManager?.isDarkMode() == true) {
                    bar.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    bar.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                } else {
                    // Only a non-empty theme colour string is parsed. A parsed value of 0 is
                    // skipped, which leaves the superclass tint in place.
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
                    // Uses the same "Puzzles" section test as getErrorIcon, so a puzzle page with
                    // a connection error gets both the refresh icon and this message.
                    if ((page as TemplatePage).section.startsWith("Puzzles", ignoreCase = true)) {
                        return getString(com.spreedinc.providers.talrotia.ladailynews.R.string.puzzles_error_message)
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        // Other errors, non-template pages and failures inside the check all get the superclass
        // message.
        return super.translateException(error)
    }
}
