/*
 * Shows a template page as a double-page spread and keeps its root view's padding in step with a
 * content delegate. When a toolbar-changed action arrives, handleAction asks updateCachedPadding
 * whether the delegate's four values differ from the cached ones. If they do, it debounces a call
 * to applyPadding through updatePaddingAction posted on the root view. The fragment also swaps in
 * a refresh icon and a puzzles message for connection errors on Puzzles sections, and toggles
 * double-tap zoom from setting actions. It tints the progress bar for dark mode or the app theme.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfDPSPageFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

/**
 * DPS Page Fragment (TemplatePage)
 */
open class TemplateDpsPageFragment : PSPdfDPSPageFragment() {

    /**
     * Content Delegate
     */
    var contentDelegate: IContentDelegate? = null

    /**
     * Last padding/margin values read from the content delegate
     */
    var cachedMarginStart: Int = 0
    /**
     * All four start at zero, so a delegate that reports zeros on the first toolbar change counts
     * as unchanged and schedules no padding update.
     */
    var cachedMarginEnd: Int = 0
    var cachedPaddingTop: Int = 0
    var cachedPaddingBottom: Int = 0

    /**
     * Runnable to update padding/margin when toolbar state changes.
     */
    val updatePaddingAction = Runnable {
        // Posted on the root view rather than run inline, so a newer toolbar change can cancel a
        // pending one.
        applyPadding()
    }

    /**
     * Checks if cached delegate values need to be updated, and updates them if so
     * Returns true if values were updated
     */
    fun updateCachedPadding(page: TemplatePage): Boolean {
        return try {
            // A missing delegate counts as zero for every value, matching the initial cache.
            val newMarginStart = contentDelegate?.getMarginStart(page) ?: 0
            val newMarginEnd = contentDelegate?.getMarginEnd(page) ?: 0
            val newPaddingTop = contentDelegate?.getPaddingTop(page) ?: 0
            val newPaddingBottom = contentDelegate?.getPaddingBottom(page) ?: 0

            // Example: cached top 0, delegate now 56 updates the cache and returns true; an
            // identical second call returns false.
            if (newMarginStart == cachedMarginStart &&
                newMarginEnd == cachedMarginEnd &&
                newPaddingTop == cachedPaddingTop &&
                newPaddingBottom == cachedPaddingBottom
            ) {
                false // No change
            } else {
                cachedMarginStart = newMarginStart
                cachedMarginEnd = newMarginEnd
                cachedPaddingTop = newPaddingTop
                cachedPaddingBottom = newPaddingBottom
                true // Values were updated
            }
        } catch (e: Exception) {
            // All delegate reads come before any assignment, so an exception leaves the cache
            // untouched and reports no change.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            false
        }
    }

    /**
     * Returns the cachable page content type
     */
    override fun getContentType(): String {
        return "template"
    }

    /**
     * Returns the icon shown for the given error
     */
    override fun getErrorIcon(e: BaseError?): Drawable? {
        try {
            val context = context
            if(context != null){
                val page = mContent.page
                // Only template pages are checked; a missing context or any other page falls back
                // to the parent's icon.
                if(page != null && page is TemplatePage) {
                    //Check for Puzzles insert only
                    if (e == ContentException.Reason.CONNECTION_ERROR && page.getSection().startsWith("Puzzles", true)) {
                        // The section prefix match ignores case; every other error or section uses
                        // the parent's icon.
                        return context.getDrawable(R.drawable.ic_refresh)
                    }
                }

            }
        } catch (t: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return super.getErrorIcon(e)
    }

    /**
     * Translates Exception for UI rendering
     */
    override fun translateException(e: BaseError?): String {
        try {
            val page = mContent.page
            if(page != null && page is TemplatePage) {
                //Check for Puzzles insert only
                if (e == ContentException.Reason.CONNECTION_ERROR && page.getSection().startsWith("Puzzles", true)) {
                    // Uses the same condition as getErrorIcon, so the refresh icon and the puzzles
                    // message appear together.
                    return getString(com.spreedinc.providers.talrotia.ladailynews.R.string.puzzles_error_message)
                }
            }
        } catch (t: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        // Also reached after a caught exception, since the catch only reports it.
        return super.translateException(e)
    }

    /**
     * Returns the page type definition
     */
    override fun getPageTypeDef() : String {
        return "template"
    }

    /**
     * Loads the Page content
     */
    override fun loadPageContent(group : PageGroup?, listener : IContentManager.IContentListener<PageGroup>?) {
        // The caller's listener is wrapped together with the group and this fragment before
        // reaching the parent loader.
        super.loadPageContent(group, InternalContentListener(listener, group, this))
    }

    /**
     * Handle Actions
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            // Only an UPDATE_SETTING action that carries a FLAG param is inspected here; apart
            // from toolbar changes, all other actions go straight to the parent.
            if (action?.getName() == Action.ActionName.UPDATE_SETTING && action.params.containsKey(Action.ActionParam.FLAG)) {
                val name = action.params[Action.ActionParam.FLAG] as? String
                if (name?.equals("enableDoubleTap") == true) {
                    if (action.params.containsKey(Action.ActionParam.VALUE)) {
                        val value = action.params[Action.ActionParam.VALUE]
                        // A non-Boolean VALUE is ignored, so the stored flag and the PDF view's
                        // zoom setting only ever change together.
                        if (value is Boolean) {
                            mDoubleTapEnable = value
                            mPdfViewCtrl.setAllowDoubleTapZoom(value)
                        }
                    }
                }
            } else if (action?.getName() == Action.ActionName.TOOLBAR_CHANGED) {
                // Toolbar visibility changed - update stored padding values (if changed), then update layout
                val page = mContent?.page
                // A page that is not a TemplatePage leaves the padding untouched.
                if (page != null && page is TemplatePage) {
                    // Only proceed if the delegate values actually changed
                    if (updateCachedPadding(page)) {
                        // Remove any pending update to debounce rapid toggles
                        mRootView?.removeCallbacks(updatePaddingAction)
                        // Apply the new padding after a short delay
                        mRootView?.postDelayed(updatePaddingAction, 333)
                    }
                }
            }
        } catch (t: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        // The parent handles every action, including those handled above and those that threw, and
        // its result is what this method returns.
        return super.handleAction(action)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Removes this fragment as an observer of the shared action manager after the parent's
            // teardown.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Caches the page margins and applies the page padding to the root view
     */
    fun applyPadding() {
        try {
            val page = mContent?.page
            if(page != null && page is TemplatePage) {
                val root: View? = mRootView

                // Cache new values from delegate
                cachedMarginStart = contentDelegate?.getMarginStart(page) ?: 0
                // Margins are only cached here; this method never applies them to a view.
                cachedMarginEnd = contentDelegate?.getMarginEnd(page) ?: 0

                if(root != null){
                    // Values are read fresh from the delegate, not from the cache, and a missing
                    // delegate keeps the root's current padding instead of zero, so nothing
                    // changes.
                    val currentPaddingTop = contentDelegate?.getPaddingTop(page) ?: root.paddingTop
                    val currentPaddingBottom = contentDelegate?.getPaddingBottom(page) ?: root.paddingBottom
                    
                    // Only update if padding actually changed
                    if(currentPaddingTop != root.paddingTop || currentPaddingBottom != root.paddingBottom){
                        // Left and right padding are kept; only top and bottom follow the
                        // delegate.
                        root.setPadding(root.paddingLeft, currentPaddingTop, root.paddingRight, currentPaddingBottom)
                    }
                }
            }

        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun showProgressBar() {
        super.showProgressBar()
        try {
            mProgressBar?.apply {
                val instance = SdkManagerInstance.instance
                // Dark mode takes precedence over the theme colour and tints both drawables white.
                if (instance?.readerManager?.isDarkMode == true) {
                    indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                } else {
                    val hex: String? = SdkManagerInstance.instance?.configModel?.app?.theme?.progressColour
                    // A missing or empty theme colour keeps the default tint.
                    if (hex != null && !TextUtils.isEmpty(hex)) {
                        val color = ColourUtils.hexToRgb(hex)
                        // A converted colour of 0 is treated as no colour and skipped.
                        if (color != 0) {
                            progressDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                            indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

}
