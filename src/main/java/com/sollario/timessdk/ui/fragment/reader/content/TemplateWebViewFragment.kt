/*
 * Shows reader template content in a WebView inside a popup fragment, pages through article
 * templates horizontally, and forwards taps on links to the reader's action manager. Arguments
 * fill the template fields. loadUrl then resolves the markup and a root URL and posts them to
 * ActivityTransitionRunnable. loadContent loads that markup with a scroll detection script
 * injected. Once the page has finished loading and has a measured size, initPage starts the page
 * script. Scroll range changes feed calculatePageCount, updateDotProgress and scrollToPage, which
 * share pageWidth, scrollRange, pageCount and currentPage. The page script calls back through two
 * JavaScript bridges, which hand their work to TemplateRunnable codes posted to the view or UI
 * thread.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.ActivityTransitionRunnable
import com.sollario.timessdk.ui.widget.SnappingWebView
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Page n starts at scrollX = pageWidth * n. Dividing scrollRange by pageWidth gives pageCount.
 * Paging, snapping and dot progress only apply when templateType is "templateArticle" and the
 * content type is not "webview".
 */
open class TemplateWebViewFragment : PopupWebViewFragment() {
    /**
     * requestPageInit sets this flag and initPage clears it after calling onActivePage in the page
     * script. A request made before the page has a size therefore runs once the page is
     * initialised.
     */
    var needsPageInit = false

    /**
     * Read from the "templateType" argument and defaults to an empty string when the argument is
     * absent. It is compared with "templateArticle" ignoring case.
     */
    var templateType: String? = null
    /**
     * Width in pixels of one page, taken from the WebView's measured width in pageFinished. It
     * stays zero until then, and calculatePageCount does nothing while it is zero.
     */
    var pageWidth: Int = 0

    var layoutListener: LayoutListener? = null
    var pageFinishedListener: PageFinishedListener? = null

    /**
     * Set while scrollToPage's animator runs. While it is true, scrollToPage, onWebViewScroll and
     * syncPageOnScroll skip their work, so the animated scroll is not handled as a user scroll.
     */
    var isAnimating: Boolean = false
    /**
     * Used both as the page animation length and as the delay before the post-animation
     * TemplateRunnable. It is loaded from the platform short animation time in onViewCreated and
     * is zero before that.
     */
    var animDuration: Int = 0

    var isMulticolumn: Boolean = false
    var isScrollingTemplate: Boolean = false

    var dotProgressBar: DotProgressBar? = null
    /**
     * Zero-based page index. initPage resets it to 0, calculateCurrentPage sets it, and
     * scrollToPage uses it as the scroll target.
     */
    var currentPage: Int = 0
    var pageCount: Int = 0

    var pageSelectCallback: PageSelectListener? = null
    var recalcRunnable: TemplateRunnable? = null
    /**
     * Total horizontal scroll extent reported to onRecalculatedScroll. Only a changed value is
     * stored.
     */
    var scrollRange: Int = 0

    /**
     * Markup resolved by the first loadUrl. Later loads reuse it instead of asking the courier
     * manager again, and resetFirstLoad clears it.
     */
    var cachedTarget: String? = null

    /**
     * One listener shared by every page animation. When an animation ends it moves the dots to
     * currentPage and posts TemplateRunnable code 10 after another animDuration.
     */
    val pageAnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
            super.onAnimationEnd(animator)
            try {
                dotProgressBar?.setCurrentPage(currentPage)

                mWebView?.postDelayed(TemplateRunnable(this@TemplateWebViewFragment, 10), animDuration.toLong())
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
            }
        }
    }
    val interpolator = LinearInterpolator()

    /**
     * These runnables are created once and reused, so removeCallbacks can cancel an earlier
     * pending post of the same instance before the next post.
     */
    val updateDotsRunnable = TemplateRunnable(this, 0)
    val scrollEndRunnable = TemplateRunnable(this, 1)

    /**
     * Text scale read once when the fragment is constructed, or 1.0 without an SDK instance.
     * Comparing currentScale with it by exact equality tells the paging code whether the page is
     * zoomed.
     */
    val defaultScale: Float = SdkManagerInstance.getInstance()?.textScale ?: 1.0f

    /**
     * Holds the latest WebView scale, stored by onScaleChanged.
     */
    var currentScale: Float = defaultScale

    interface ClickListener

    override fun getLayout(): Int {
        return R.layout.fragment_template_webview
    }

    /**
     * Reads the template arguments, resolves the markup and a root URL, and posts the loading
     * step. Any missing input only prints a stack trace in debug builds, so in release builds the
     * method returns without loading anything.
     */
    override fun loadUrl() {
        try {
            if (mWebView != null) {
                arguments?.let {
                    mArticleId = it.getString("popupContent")
                    templateType = it.getString("templateType", "")
                    isScrollingTemplate = it.getBoolean("templateIsScrolling")
                    isMulticolumn = it.getBoolean("templateIsMulticolumn")

                    val appendToUrl = it.getString("templateAppendToUrl")

                    var targetFilePath: String? = null

                    // The markup is fetched through the courier manager only while nothing is
                    // cached, and an empty cached string counts as nothing.
                    if (cachedTarget.isNullOrEmpty()) {
                        if (it.containsKey("arg_courier_id")) {
                            targetFilePath = SdkManagerInstance.getInstance()?.readerManager?.courierManager?.obtainObjectFromBundle(it) as? String
                            // A non-null result is cached for later calls. Otherwise
                            // targetFilePath stays null, and the empty check below stops the load.
                            targetFilePath?.let { path -> cachedTarget = path } ?: if (Consts.isDebug) {
                                Exception("NoBundledTarget()").printStackTrace()
                            } else null
                        } else
                            if (Consts.isDebug) Exception("NoCourierId()").printStackTrace()
                    } else targetFilePath = cachedTarget

                    if (!TextUtils.isEmpty(targetFilePath)) {
                        if (mUrl.contains("templates")) {
                            rootUrl = mUrl.substring(0, mUrl.lastIndexOf("/") + 1)
                        } else if (mContentType == "webview"
                            || mContentType == "advert"
                        ) {
                            rootUrl = mUrl
                        } else {
                            val contentDir = it.getString("popupContentDir")
                            if (contentDir != null && contentDir.length > 0) {
                                rootUrl = "file://" + contentDir
                            }
                        }

                        // The suffix is appended only to a non-empty root, so it never becomes the
                        // whole URL on its own.
                        if (!TextUtils.isEmpty(appendToUrl)) {
                            if (rootUrl != null && rootUrl!!.length > 0) {
                                rootUrl += appendToUrl
                            }
                        }

                        if (rootUrl != null && rootUrl!!.length > 0) {
                            // The markup is not loaded here. It is wrapped in a Ref.ObjectRef and
                            // posted with code 1 to ActivityTransitionRunnable after 333 ms.
                            mWebView!!.postDelayed(
                                ActivityTransitionRunnable(
                                    1,
                                    this@TemplateWebViewFragment,
                                    Ref.ObjectRef<String?>().apply { element = targetFilePath }
                                ), 333L
                            )
                        } else {
                            if (Consts.isDebug) {
                                Exception("NoRootUrl()").printStackTrace()
                            }
                        }
                    } else {
                        if (Consts.isDebug) {
                            Exception("NoBundledTarget()").printStackTrace()
                        }
                    }
                } ?: run {
                    if (Consts.isDebug) {
                        Exception("NoArgs()").printStackTrace()
                    }
                }
            } else {
                if (Consts.isDebug) {
                    Exception("NoWebView()").printStackTrace()
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // mCurrentOrientation is read before super is called, so the comparison uses the
        // orientation this fragment had before the change.
        val orientationChanged = mCurrentOrientation != newConfig.orientation
        super.onConfigurationChanged(newConfig)

        if (orientationChanged) {
            try {
                // On a real orientation change with a URL set, the WebView is hidden and the
                // reference is dropped. Later null-checked calls such as loadUrl and pageFinished
                // then skip their work.
                if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
                    showHideWebView(false)
                    mWebView = null
                }
            } catch (t: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
            }
        }
    }

    override fun onDestroy() {
        // releaseListeners runs from both onDestroyView and onDestroy. Each step is null-checked
        // and nulls its field, so the second call finds nothing left to release.
        releaseListeners()
        super.onDestroy()
    }

    override fun onDestroyView() {
        releaseListeners()
        super.onDestroyView()
    }

    override fun onPause() {
        try {
            // Tells the page script that it is no longer the active page before the fragment
            // pauses. A failure is only printed, not reported.
            mWebView?.evaluateJavascript("javascript:onUnactivePage();", NoOpValueCallback.instance)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        super.onPause()
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)
        try {
            currentScale = newScale

            if (mWebView != null) {
                // At the default scale, vertical scrolling is disabled except for scrolling
                // templates shown as webview content. Once the scale differs from defaultScale,
                // vertical scrolling is always enabled.
                mWebView!!.setDisableVerticalScroll(if (defaultScale == newScale) (mContentType != "webview" || !isScrollingTemplate) else false)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
        if (Consts.isDebug) Log.d("zoomtest", "onScaleChanged: old: $oldScale, new: $currentScale")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            dotProgressBar = view.findViewById(R.id.dotProgressBar)

            recalcRunnable = TemplateRunnable(this, 2)

            mWebView.setOnRecalculatedScrollCallback(ScrollCallback(this))
            // Snap-to-page is switched on only for paged templateArticle content that is not
            // webview content. A touch reported as true then enables zoom out through
            // onZoomOutCallback.
            if (mContentType != "webview" && !isScrollingTemplate) {
                if ("templateArticle".equals(
                        templateType,
                        ignoreCase = true
                    )
                ) {
                    (mWebView as SnappingWebView).setShouldSnapToPage(true)
                    (mWebView as SnappingWebView).setTouchListener {
                        if (it) {
                            onZoomOutCallback?.zoomOutEnabled(true)
                        }
                    }
                }
            }

            animDuration = resources.getInteger(android.R.integer.config_shortAnimTime)

            // Any listener from an earlier view is removed from the old root before the new one is
            // added, so recreating the view does not stack global layout listeners.
            mRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = LayoutListener(this, view)
            view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    override fun onWebViewScroll(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        try {
            if (!isAnimating
                && !isScrollingTemplate
                && "templateArticle".equals(templateType, ignoreCase = true)
            ) {
                // Each scroll cancels the pending scrollEndRunnable and posts it again, so a burst
                // of scroll events leaves at most one queued run.
                mUIHandler?.removeCallbacks(scrollEndRunnable)
                mUIHandler?.post(scrollEndRunnable)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    override fun overrideUrl(view: WebView?, url: Uri?): Boolean {
        if (url != null) {
            try {
                val scheme = url.scheme
                // For content other than webview, web links are not followed in place. They become
                // an OPEN_URI action, and returning true stops the WebView from navigating. For
                // webview content, http and https links fall through to super.
                if (mContentType != "webview" && scheme != null && (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true))) {
                    var newUrl = url

                    // Configured external query parameters are appended. If appending throws, the
                    // error is reported and the original URL is used.
                    try {
                        if (externalQueryParam != null && externalQueryParam!!.size > 0) {
                            newUrl = Uri.parse(PSUtils.appendQueryParamToUrl(url.toString(), externalQueryParam))
                        }
                    } catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
                        newUrl = url
                    }

                    var action = Action()
                    action.name = Action.ActionName.OPEN_URI
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)

                    // For a URL whose full string, after any appended parameters, ends in ".pdf"
                    // (case-sensitive), CUSTOM_VIEW is "browser" or "pdfFragment" depending on the
                    // flag_reader_openPdfLinksInFragment resource. For any other URL it is
                    // "webview".
                    action.addParam(
                        Action.ActionParam.CUSTOM_VIEW,
                        when {
                            newUrl?.toString()?.endsWith(".pdf") ?: false -> {
                                if (!resources.getBoolean(R.bool.flag_reader_openPdfLinksInFragment)) {
                                    "browser"
                                } else {
                                    "pdfFragment"
                                }
                            }
                            else -> "webview"
                        }
                    )
                    action.addParam(Action.ActionParam.URI, newUrl.toString())

                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)

                    return true
                } else if (url.scheme.equals("mailto", ignoreCase = true)) {
                    val action = Action()
                    action.name = Action.ActionName.OPEN_EMAIL
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                    action.addParam(
                        Action.ActionParam.EMAIL,
                        url.toString().replace("mailto:", "")
                    )
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)

                    return true
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
            }
        }
        return super.overrideUrl(view, url)
    }

    override fun pageFinished(view: WebView, url: String) {
        if (mWebView != null) {
            try {
                // If the view already has a size, the page is initialised at once. Otherwise
                // initialisation waits for a layout pass through PageFinishedListener.
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    pageWidth = view.measuredWidth
                    val pageHeight = view.measuredHeight
                    initPage(view.measuredWidth, view.measuredHeight)
                } else {
                    // The previous listener is removed first, so repeated page loads keep only one
                    // registered.
                    pageFinishedListener?.let { view.viewTreeObserver?.removeOnGlobalLayoutListener(it) }

                    pageFinishedListener = PageFinishedListener(view, this)
                    view.viewTreeObserver?.addOnGlobalLayoutListener(pageFinishedListener)
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
            }

            super.pageFinished(view, url)
        }
    }

    override fun pageStarted(view: WebView, url: String) {
        try {
            // For webview content, the scroll detection script is evaluated each time a page
            // starts. Template markup instead gets the same script inserted by loadContent.
            if (mContentType == "webview") {
                mWebView.evaluateJavascript(
                    SCROLL_DETECTION_SCRIPT,
                    null
                )
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, e))
        }
    }

    override fun resetFirstLoad() {
        // Clearing the cache makes the next loadUrl fetch the markup from the courier manager
        // again.
        cachedTarget = null
        super.resetFirstLoad()
    }

    override fun setupArguments(args: Bundle?) {
        // Uses the same argument keys as loadUrl, so the template fields are set before the view
        // exists.
        super.setupArguments(args)
        args?.let {
            try {
                mArticleId = it.getString("popupContent")
                templateType = it.getString("templateType", "")
                isScrollingTemplate = it.getBoolean("templateIsScrolling")
                isMulticolumn = it.getBoolean("templateIsMulticolumn")
            } catch (t: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
            }
        }
    }

    override fun setupCookies() {
        super.setupCookies()
        try {
            // Unless cookies are forced on, third-party cookies for this WebView are accepted only
            // when the user is logged in or has a subscription. A missing SDK instance counts as
            // neither.
            if (!mForceEnableCookies) {
                val loggedIn: Boolean = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn ?: false
                val subbed: Boolean = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription() ?: false
                val acceptCookies: Boolean = loggedIn || subbed
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptThirdPartyCookies(mWebView, acceptCookies)
            }
        } catch (t: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    override fun setupOfflineView() {
        super.setupOfflineView()

        try {
            mOfflineView?.findViewById<TextView>(com.sollario.reader_sdk.R.id.offlineText1)?.let {
                // Offline text is chosen by a substring test on mUrl: crossword club URLs get
                // their own text.
                it.setText(if (mUrl.contains("crosswordclub")) R.string.webview_offline_crosswordclub_text1 else R.string.webview_offline_text1)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
    }

    override fun setupViews(root: View) {
        super.setupViews(root)
        try {
            // Both bridges are registered under the names the injected scroll script checks for.
            mWebView?.addJavascriptInterface(TemplateAndroidInterface(), "AndroidInterface")
            mWebView?.addJavascriptInterface(TemplateAndroid2Interface(), "AndroidInterface2")
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    override fun setupWebSettings() {
        super.setupWebSettings()
        try {
            val webSettings = mWebView.settings

            // From API 33 the WebView is allowed to darken content itself. Older versions set
            // force dark from the system night mode, read once here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
                    webSettings.isAlgorithmicDarkeningAllowed = true
                }
            } else {
                if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                    val nightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    WebSettingsCompat.setForceDark(webSettings, if (nightMode) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF)
                }
            }

            // Single-column template content gets a wide viewport and an initial scale of 100
            // percent.
            if (!isMulticolumn && mContentType != "webview") {
                webSettings.useWideViewPort = true
                mWebView!!.setInitialScale(100)
            }

            // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = false
        } catch (t: Exception) {
            // Failures here are reported through the load listener rather than through
            // ReaderManager.
            getWebViewLoadListener()?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Finds the page slot that holds the horizontal midpoint of the visible area. Each slot is
     * scrollRange / pageCount wide, with 100 px of tolerance before its start. The first match
     * wins, and currentPage is left unchanged if no slot matches. Example: with pageWidth 1080,
     * scrollX 2160, scrollRange 3240 and pageCount 3, midPageX is 2700 and w is 1080. Page 2
     * matches because 2060 < 2700 < 3240.
     */
    fun calculateCurrentPage() {
        try {
            val scrollX = mWebView.scrollX
            val midPageX = scrollX + (pageWidth / 2)
            if (Consts.isDebug) {
                Log.d("zoomtest", "calculateCurrentPage scrollX: $scrollX")
                Log.d("zoomtest", "calculateCurrentPage midX: $midPageX")
            }

            val w = scrollRange / pageCount

            if (Consts.isDebug) {
                Log.d("zoomtest", "calculateCurrentPage w: $w")
            }

            for (i in 0 until pageCount) {
                if (midPageX < (w * (i + 1)) && midPageX > (w * i) - 100) {
                    currentPage = i
                    return
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    fun calculatePageCount() {
        try {
            // Rounds scrollRange / pageWidth to the nearest whole page. For example, 3240 / 1080
            // gives 3, 3400 / 1080 (3.15) gives 3, and 3800 / 1080 (3.52) gives 4. Nothing changes
            // while the fragment is detached or either value is not yet positive.
            if (isAdded && pageWidth > 0 && scrollRange > 0) {
                if (Consts.isDebug) Log.d("zoomtest", "calculatePageCount: $currentScale")
                val pcDecimal = scrollRange.toDouble() / pageWidth
                val pc = pcDecimal.roundToInt()

                if (pc != pageCount) {
                    pageCount = pc
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    fun initPage(
        measuredWidth: Int,
        measuredHeight: Int
    ) {
        try {
            // For paged article content, currentPage goes back to 0.
            if ("templateArticle".equals(templateType, true) && mContentType != "webview") {
                currentPage = 0

                val jsAction =
                    if (isMulticolumn) {
                        val scale = SdkManagerInstance.getInstance()?.textScale ?: 1.0f

                        "javascript:initPage(${(measuredWidth / scale).roundToInt()}, ${(measuredHeight / scale).roundToInt()});"
                    } else {
                        showHideWebView(true)

                        "document.documentElement.style.webkitUserSelect='none';"
                    }

                Log.d(TemplateWebViewFragment::class.java.simpleName, "initPage: $jsAction")
                try {
                    // The script only runs while the fragment is attached.
                    if (isAdded) {
                        mWebView.evaluateJavascript(jsAction,  NoOpValueCallback.instance)
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
                }
            } else {
                showHideWebView(true)
            }

            // run a pending onActivePage request
            if (needsPageInit) {
                mWebView.evaluateJavascript("javascript:onActivePage();", NoOpValueCallback.instance)
                // This line is reached only if the call did not throw. After a failed call the
                // request stays pending for the next initPage.
                needsPageInit = false
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    /**
     * Tears down the dot bar and removes both global layout listeners, nulling each field so later
     * calls do nothing.
     */
    fun releaseListeners() {
        try {
            dotProgressBar?.onDestroy()
            dotProgressBar = null

            mRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null

            mWebView?.viewTreeObserver?.removeOnGlobalLayoutListener(pageFinishedListener)
            pageFinishedListener = null
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    /**
     * Animates scrollX from its current value to the start of currentPage; page 2 with 1080 px
     * pages targets 2160. Touches are blocked and isAnimating is set for the animation, and a call
     * made while isAnimating is true is ignored. pageAnimatorListener handles the end of the
     * animation.
     */
    fun scrollToPage() {
        try {
            if (!isAnimating) {
                if (Consts.isDebug) Log.d("zoomtest", "scrollToPage: $currentPage")
                isAnimating = true
                mWebView.setShouldBlockTouch(true)

                val x = pageWidth * currentPage
                val animator = ObjectAnimator
                    .ofInt(
                        mWebView, "scrollX", x
                    )
                animator.setInterpolator(interpolator)
                animator.addListener(pageAnimatorListener)
                animator.setDuration(animDuration.toLong()).start()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    /**
     * Requests that onActivePage() is called for this page.
     */
    fun requestPageInit() {
        try {
            // The flag is set before posting code 3. initPage also runs the pending request, so it
            // still runs when initPage comes after the posted code.
            needsPageInit = true

            mWebView?.post(TemplateRunnable(this, 3))
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Calls onActivePage() in the page script.
     */
    fun notifyActivePage(templateWebViewFragment: TemplateWebViewFragment) {
        try {
            // Acts on the fragment passed in rather than on this one. Errors are only printed.
            templateWebViewFragment.mWebView.evaluateJavascript("javascript:onActivePage();", NoOpValueCallback.instance)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun loadContent(templateWebViewFragment: TemplateWebViewFragment, targetFilePath: String?) {
        try {
            // Acts on the fragment passed in. For webview content, only the null check reads
            // targetFilePath. When online, rootUrl is loaded. When offline, the offline view is
            // shown and a CONNECTION_ERROR failure is reported.
            if (templateWebViewFragment.mWebView != null && targetFilePath != null) {
                if (templateWebViewFragment.mContentType == "webview") {
                    if (NetworkUtils.isNetworkAvailable(templateWebViewFragment.mWebView.context)) {
                        templateWebViewFragment.rootUrl?.let { templateWebViewFragment.mWebView.loadUrl(it) }
                    } else {
                        templateWebViewFragment.showOfflineView()
                        templateWebViewFragment.getWebViewContentLoadListener()?.failed(ContentException(ContentException.Reason.CONNECTION_ERROR, TemplateWebViewFragment::class.java.simpleName))
                    }
                } else {
                    // For template content, targetFilePath is loaded as the HTML itself, with
                    // rootUrl as the base for relative links. The WebView is hidden here, and
                    // initPage shows it again for single-column and non-article content.
                    templateWebViewFragment.showHideWebView(false)
                    templateWebViewFragment.mWebView.loadDataWithBaseURL(
                        templateWebViewFragment.rootUrl, if (targetFilePath.contains("</body>", true)) {
                            // The script goes before every closing body tag, matched ignoring
                            // case. Markup with no closing body tag gets the script appended at
                            // the end.
                            targetFilePath.replace(
                                "</body>",
                                "<script>" + SCROLL_DETECTION_SCRIPT + "</script></body>",
                                ignoreCase = true
                            )
                        } else {
                            targetFilePath + "<script>" + SCROLL_DETECTION_SCRIPT + "</script>"
                        }, "text/html", "UTF-8", ""
                    )
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    fun onRecalculatedScroll(range: Int) {
        try {
            // Acts only on a new range. The stored range is updated and the 333 ms delay for
            // recalcRunnable restarts, so a burst of changes runs it once, 333 ms after the last
            // change.
            if (mContentType != "webview" && "templateArticle".equals(templateType, ignoreCase = true) && scrollRange != range) {
                scrollRange = range
                if (Consts.isDebug) Log.d("zoomtest", "OnRecalculatedScroll: $scrollRange")

                mWebView.removeCallbacks(recalcRunnable)
                mWebView.postDelayed(recalcRunnable, 333)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    fun syncPageOnScroll() {
        try {
            // Runs only while the page is zoomed away from defaultScale and not animating: it
            // recomputes the page from the scroll position and moves the dots to it.
            if (!isAnimating && "templateArticle".equals(templateType, ignoreCase = true) && mContentType != "webview" && defaultScale != currentScale) {
                calculateCurrentPage()
                dotProgressBar?.setCurrentPage(currentPage)
                if (Consts.isDebug) Log.d("zoomtest", "mScroller: $currentPage")
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    fun updateDotProgress() {
        try {
            // Runs only at the default scale. With more than one page, the dots are set up at
            // currentPage and updateDotsRunnable is posted, with any earlier pending post
            // cancelled first. With one page or none, the bar is hidden.
            if (defaultScale == currentScale) {
                if (Consts.isDebug) Log.d("zoomtest", "mDotProgressUpdater: calculatePageCount")
                calculatePageCount()

                mHandler?.removeCallbacks(updateDotsRunnable)

                if (pageCount > 1) {
                    dotProgressBar?.let {
                        it.setup(currentPage, pageCount, ScrollCallback(this))
                        mHandler?.postDelayed(updateDotsRunnable, 0)
                    }
                } else dotProgressBar?.visibility = View.GONE
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
        }
    }

    //region Android Interfaces
    inner class TemplateAndroidInterface {

        /**
         * Called by the page script when an article is selected.
         */
        @JavascriptInterface
        fun articleSelected(liveUrl: String?) {
            // Bridge methods are called off the UI thread, so view work is posted. Code 7 is
            // posted at once, the page is launched for the live URL at the current page index, and
            // code 8 follows after 100 ms.
            try {
                mWebView?.postDelayed(TemplateRunnable(this@TemplateWebViewFragment, 7),0)

                pageSelectCallback?.launchPageForLiveUrl(liveUrl, currentPage)

                mUIHandler?.postDelayed(TemplateRunnable(this@TemplateWebViewFragment, 8), 100)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
            }
        }

        /**
         * Called by the injected script on the first scroll of the content.
         */
        @JavascriptInterface
        fun onContentScrolled() {
            try {
                // Nothing runs when the fragment has no activity.
                activity?.runOnUiThread(TemplateRunnable(this@TemplateWebViewFragment, 9))
            } catch (e: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, e))
            }
        }
    }

    /**
     * Offers the same callbacks as TemplateAndroidInterface, with codes 4, 5 and 6 in place of 7,
     * 8 and 9, plus openEmbed. The injected script calls onContentScrolled on each bridge it finds
     * defined, so with both registered, both run.
     */
    inner class TemplateAndroid2Interface {

        /**
         * Called by the page script when an article is selected.
         */
        @JavascriptInterface
        fun articleSelected(liveUrl: String?) {
            try {
                mWebView?.postDelayed(
                    TemplateRunnable(
                        this@TemplateWebViewFragment,
                        4
                    ), 0
                )

                pageSelectCallback?.launchPageForLiveUrl(liveUrl, currentPage)
                mUIHandler?.postDelayed(TemplateRunnable(this@TemplateWebViewFragment, 5), 100)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, t))
            }
        }

        /**
         * Called by the injected script on the first scroll of the content.
         */
        @JavascriptInterface
        fun onContentScrolled() {
            try {
                activity?.runOnUiThread(
                    TemplateRunnable(
                        this@TemplateWebViewFragment,
                        6
                    )
                )
            } catch (e: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TemplateWebViewFragment::class.java.simpleName, e))
            }
        }


        /**
         * Open embedded content related to the current article
         *
         * @param index The index of the embedded content in the current article
         */
        @JavascriptInterface
        fun openEmbed(index: Int) {
            try {
                // Returns without doing anything when there is no article id or the fragment is
                // detached. Otherwise the embed index and the article id are handed to
                // EmbedDialogRunnable on the UI thread.
                val articleUrlCopy = mArticleId ?: return
                val activityCopy = this@TemplateWebViewFragment.activity ?: return

                activityCopy.runOnUiThread(
                    EmbedDialogRunnable(
                        index,
                        articleUrlCopy,
                        this@TemplateWebViewFragment
                    )
                )

            } catch (e: Exception) {
                // Errors are both logged and reported.
                Log.e(TemplateWebViewFragment::class.java.simpleName, "Error in openEmbed", e)
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        TemplateWebViewFragment::class.java.simpleName,
                        e
                    )
                )
            }
        }
    }
    //endregion

    companion object {
        // Reports the first scroll of the page to the Android interfaces
        private const val SCROLL_DETECTION_SCRIPT = "(function() {\n    function handleScroll() {\n        if (typeof AndroidInterface !== 'undefined') {\n            AndroidInterface.onContentScrolled();\n        }\n        if (typeof AndroidInterface2 !== 'undefined') {\n            AndroidInterface2.onContentScrolled();\n        }\n    }\n    \n    if (typeof AndroidInterface !== 'undefined' || typeof AndroidInterface2 !== 'undefined') {\n        document.addEventListener('scroll', handleScroll, { \n            once: true, \n            passive: true, \n            capture: true \n        });\n    }\n})();"
    }
}
