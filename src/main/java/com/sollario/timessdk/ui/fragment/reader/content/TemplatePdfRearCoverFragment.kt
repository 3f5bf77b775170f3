/*
 * Adapts the PDF rear cover fragment to template pages. Root view padding is sized from per-page
 * insets and padding supplied by a content delegate. Toolbar-change actions compare fresh insets
 * with cached ones and, only on a change, schedule a delayed padding pass. Setting actions toggle
 * double-tap zoom. Puzzle pages get their own refresh icon and message on connection errors, and
 * the progress bar is tinted for dark mode or the app's primary colour. Most overrides catch their
 * own exceptions and report them through ReaderManager.reportError instead of throwing.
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
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfRearCoverFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class TemplatePdfRearCoverFragment : PSPdfRearCoverFragment() {

    /**
     * With no delegate, insets count as 0, and padding keeps the root view's current values.
     */
    var contentDelegate : IContentDelegate? = null
    /**
     * The last insets seen; updateCachedInsets compares against these and applyPadding refreshes
     * them.
     */
    var cachedTopInset : Int = 0
    var cachedBottomInset : Int = 0

    /**
     * One stored lambda instance, so removeCallbacks can match and cancel a pending post of the
     * same object; a fresh lambda each time would never match.
     */
    val applyPaddingAction: () -> Unit = { applyPadding() }

    /**
     * Returns true only when either inset differs from the cache, and then stores the new pair.
     * For example, a cached top of 0 against a delegate top of 56 gives true, while equal values
     * give false. An exception is reported and yields false.
     */
    fun updateCachedInsets(page: TemplatePage): Boolean {
        return try {
            val newTopInset = contentDelegate?.topInset(page) ?: 0
            val newBottomInset = contentDelegate?.bottomInset(page) ?: 0
            if (newTopInset != cachedTopInset || newBottomInset != cachedBottomInset) {
                cachedTopInset = newTopInset
                cachedBottomInset = newBottomInset
                true
            } else {
                false
            }
        } catch (e: Exception) {
             ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
             false
        }
    }

    fun applyPadding() {
        try {
            val page = mContent?.page as? TemplatePage ?: return
            // The cache is refreshed before the mRootView check, so it is updated even when there
            // is no view to pad.
            cachedTopInset = contentDelegate?.topInset(page) ?: 0
            cachedBottomInset = contentDelegate?.bottomInset(page) ?: 0
            val webViewParent = mRootView ?: return

            val newPaddingTop = contentDelegate?.paddingTop(page) ?: webViewParent.paddingTop
            val newPaddingBottom = contentDelegate?.paddingBottom(page) ?: webViewParent.paddingBottom
            // Only the top and bottom padding change, left and right are kept, and setPadding is
            // skipped when both values already match.
            if (newPaddingTop != webViewParent.paddingTop || newPaddingBottom != webViewParent.paddingBottom) {
                webViewParent.setPadding(
                    webViewParent.paddingLeft,
                    newPaddingTop,
                    webViewParent.paddingRight,
                    newPaddingBottom
                )
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    final override fun getErrorIcon(e: BaseError): Drawable? {
        try {
            val context = context ?: return super.getErrorIcon(e)
            val page = mContent.page as? TemplatePage
            // Matches sections starting with "Puzzles" in any case, such as "puzzles daily"; other
            // pages and errors get the superclass icon.
            if (page != null && ContentException.Reason.CONNECTION_ERROR == e && page.section.startsWith("Puzzles",true)) {
                return context.getDrawable(com.sollario.reader_sdk.R.drawable.ic_refresh)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return super.getErrorIcon(e)
    }

    /**
     * Identifies this fragment's page type as "template" to the superclass.
     */
    final override fun getPageTypeDef(): String {
        return "template"
    }


    final override fun handleAction(action: Action?): Boolean {
        // A null action goes straight to the superclass with no local handling.
        action ?: return super.handleAction(action)
        when (action.name) {
            Action.ActionName.TOOLBAR_CHANGED -> {
                try {
                    val page = mContent?.page as? TemplatePage
                    if (page != null) {
                        val cachedInsetsChanged = updateCachedInsets(page)

                        if (cachedInsetsChanged) {
                            // Cancels any pending padding pass, then posts a new one after 333 ms,
                            // so a burst of toolbar changes ends in a single applyPadding after
                            // the last one.
                            mRootView?.removeCallbacks(applyPaddingAction)
                            mRootView?.postDelayed(applyPaddingAction, 333)
                        }
                    }
                } catch (e: Exception) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                }
            }
            Action.ActionName.UPDATE_SETTING -> {
                try {
                    // Acts only when FLAG is the string "enableDoubleTap" and VALUE is a Boolean.
                    // Any other value type is ignored, and the field and the PDF view are updated
                    // together.
                    if (action.params.containsKey(Action.ActionParam.FLAG) && (action.params[Action.ActionParam.FLAG] as? String) == "enableDoubleTap" && action.params.containsKey(Action.ActionParam.VALUE)) {
                        (action.params[Action.ActionParam.VALUE] as? Boolean)?.let {
                            mDoubleTapEnable = it
                            mPdfViewCtrl.setAllowDoubleTapZoom(it)
                        }
                    }
                } catch (e: Exception) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                }
            }
            else -> {}
        }
        // Every action, whether handled here or not, is still passed to the superclass.
        return super.handleAction(action)
    }

    final override fun loadPageContent(group: PageGroup?, listener: IContentManager.IContentListener<PageGroup>?) {
        // Wrap the caller's listener with this fragment's own handling.
        super.loadPageContent(group, InternalListener(listener, group, this))
    }

    final override fun onDestroy() {
        super.onDestroy()
        try {
            // Runs after super.onDestroy and unregisters this fragment from the shared action
            // manager; a failure is reported, not thrown.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    final override fun showProgressBar() {
        super.showProgressBar()

        try {
            // Apply theme colour
            mProgressBar?.apply {
                // Determine Theme colour to apply when loading
                if (SdkManagerInstance.sdkManager?.readerManager?.isDarkMode == true) {
                    // Apply Dark Mode
                    indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                } else {
                    // Apply primary theme colour
                    SdkManagerInstance.sdkManager?.configModel?.app?.theme?.primaryColour?.let {
                        if (!TextUtils.isEmpty(it)) {
                            val primaryColour: Int = ColourUtils.parseColour(it)
                            // A parsed result of Color.TRANSPARENT is taken as no usable colour,
                            // so both drawables stay untinted.
                            if (primaryColour != Color.TRANSPARENT) {
                                progressDrawable?.setColorFilter(primaryColour, PorterDuff.Mode.SRC_ATOP)
                                indeterminateDrawable?.setColorFilter(primaryColour, PorterDuff.Mode.SRC_ATOP)
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
    }

    final override fun translateException(e: BaseError): String {
        try {
            val page = mContent.page as? TemplatePage
            if (page != null && ContentException.Reason.CONNECTION_ERROR == e && page.section.startsWith("Puzzles",true)) {
                // Uses the same puzzle-section and connection-error test as getErrorIcon, so the
                // message and the icon change together.
                return getString(R.string.puzzles_error_message)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return super.translateException(e)
    }
}
