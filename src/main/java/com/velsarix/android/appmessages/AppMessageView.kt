package com.velsarix.android.appmessages

import actions.ClickListener
import actions.DeferredDisplayAction
import actions.HtmlLoadRunnable
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import bounds.BoundsRunnable
import com.velsarix.android.AppMessageLayout
import com.velsarix.android.EComm
import com.velsarix.android.PNHelpers
import com.velsarix.android.appmessages.PendingActivityAction
import com.velsarix.android.PendingActivityCallback
import com.velsarix.android.PushNotifications
import com.velsarix.android.SdkActivityTracker
import com.velsarix.android.UserProfile
import com.velsarix.android.callbacks.PNAppMessageViewJavascriptInterfaceCallbacks
import com.velsarix.android.enums.DeviceOrientation
import com.velsarix.android.enums.PNAppMessageStyle
import com.velsarix.android.enums.PNLogLevel
import com.velsarix.android.extensions.toJsonString
import com.velsarix.android.http.HttpClient
import com.velsarix.android.http.HttpClientImpl
import com.velsarix.android.http.HttpMethod
import com.velsarix.android.http.HttpRequest
import com.velsarix.android.http.HttpRequestBuilder
import com.velsarix.android.log
import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.webview.JsAppMessagesInterface
import com.velsarix.android.webview.JsECommInterface
import com.velsarix.android.webview.JsPushNotificationsInterface
import com.velsarix.android.webview.JsUserProfileInterface
import com.spreedinc.providers.talrotia.ladailynews.R
import java.io.Serializable

/**
 * Builds the view stack of an app message (content layout, card view, web view
 * and close button), loads its template and displays it on an activity.
 */
class AppMessageView(
    val context: Context,
    val message: PNAppMessage,
    val pushNotifications: PushNotifications,
    val userProfile: UserProfile,
    val ecomm: EComm,
    val httpClient: HttpClient,
    val appConfig: PNApplicationConfig?,
    val closeEnabled: Boolean,
) : PNAppMessageViewJavascriptInterfaceCallbacks {

    var ready = false
    var displaying = false
    var displayAttempts = 0
    var popupWindow: PopupWindow? = null
    var tracker: OrientationTracker? = null
    var observer: DisplayTracker? = null

    // Last known window dimensions, compared against new message dimensions on resize.
    var screenHeight: Int
    var screenWidth: Int

    val animator: AppMessageAnimator
    val deferredCallbacks: HashMap<String, Any>
    lateinit var view: AppMessageLayout
    lateinit var cardView: CardView
    lateinit var webView: WebView
    val closeButton: ImageView

    /**
     * Displays the message on the current activity, or on the next one that becomes available.
     * Until the web view is ready, the display is saved as a [DeferredDisplayAction].
     */
    fun tryDisplay() {
        // The counter increments even on calls that return early, so deferred retries also count;
        // the seventh call and every later one only log an error.
        if (displayAttempts++ > 5) {
            log.error("[l0] ${message.id} Unable to show after 5 attempts")
            return
        }

        // Until the web view is ready, only the latest deferred display is kept, because each call
        // overwrites the same key.
        if (!ready) {
            val showAttempt = DeferredDisplayAction(this, 0)
            deferredCallbacks["DeferredDisplay"] = showAttempt
            return
        }

        // Checked after readiness so a deferred attempt still counts toward the limit when the
        // message is already up.
        if (displaying) {
            log.debug("[l0] ${message.id} Already displaying")
            return
        }

        log.debug("[l0] ${message.id} Initiating display")

        val displayAction = ActivityDisplayAction(this)
        val activity = SdkActivityTracker.instance?.currentActivity
        if (activity != null) {
            // Display right away if possible
            displayAction(activity)
            return
        }

        // Delay displaying until the user arrives at an activity
        val token = PNHelpers.generateKey()
        log.debug("[f0] Adding onNextAvailableActivity for $displayAction")
        val pendingAction = PendingActivityAction(displayAction, token)
        SdkActivityTracker.activityCallbacks[token] = PendingActivityCallback(pendingAction)
        // The current activity is read again after registering, so an activity that appeared in
        // between is still handled here.
        val currentActivity = SdkActivityTracker.instance?.currentActivity
        if (currentActivity != null) {
            pendingAction(currentActivity)
        }
    }

    /**
     * Repositions the message when the given dimensions differ from the last known ones.
     * Fullscreen messages are never resized.
     */
    fun resize(width: Int, height: Int) {
        // Fullscreen messages keep their size; others are repositioned only when width or height
        // differs from the stored window size.
        if (!message.isFullscreen && (height != screenHeight || width != screenWidth)) {
            PNHelpers.runOnMainThread(BoundsRunnable(width, this, height))
        }
    }

    fun loadHtmlTemplate(html: String) {
        // Wrap each configured script in a script tag
        val jsWrapper = appConfig?.appMessageConfig?.scripts?.map {
            """
            <script>
                $it
            </script>
        """.trimIndent()
        }?.joinToString("\n") { it }

        // Inject the scripts after the opening head tag, or else after the opening html tag.
        val headOpenTag = "<head>"
        // The head tag is preferred; the html tag is used only when no head tag is found, and both
        // searches are exact, case-sensitive matches.
        val headIndex = html.indexOf(headOpenTag)
        val htmlOpenTag = "<html>"
        val htmlIndex = html.indexOf(htmlOpenTag)
        val target = when {
            // The index points just past the tag, so for "<html><head>" with the head tag at 6 the
            // scripts go in at 12.
            headIndex != -1 -> headOpenTag to headIndex + headOpenTag.length
            htmlIndex != -1 -> htmlOpenTag to htmlIndex + htmlOpenTag.length
            else -> null to 0
        }
        // With neither tag found, or with no configured scripts, the html passes through without
        // scripts added.
        val injected = (target.first?.let {
            val index = target.second
            val start = html.substring(startIndex = 0, endIndex = index)
            val end = html.substring(startIndex = index)
            "$start${jsWrapper.orEmpty()}$end"
        } ?: html)

        // Dispatch to the main thread to load the message.
        PNHelpers.runOnMainThread(HtmlLoadRunnable(this, injected, 1))
    }

    /**
     * Calls the `_pn<methodName>` function in the web view with [data] formatted as its argument
     * and hands the stringified result to [callback].
     */
    fun invokeJavascript(methodName: String, data: Serializable?, callback: ((String?) -> Unit)?) {
        // Strings are quoted and escaped as a JSON string literal.
        val dataString = when (data) {
            null -> "(null)"
            is Number -> "(${data.toDouble()})"
            is Boolean -> "($data)"
            is String -> "(${org.json.JSONObject.quote(data)})"
            is Map<*, *> -> try {
                val jsonString = data.toJsonString()
                "($jsonString)"
            } catch (e: Exception) {
                // A map that cannot be serialised is sent as an empty argument list instead of
                // failing the call.
                log.error("Error dispatching method with data: $data")
                "()"
            }
            else -> "()"
        }
        log.debug("[l0] [invoker]: $dataString")
        val methodString = "_pn${methodName}${dataString}"
        val resultCallback = com.velsarix.android.webview.JavascriptResultCallback(callback)
        // The result is passed through JSON.stringify so the callback receives a string.
        webView.evaluateJavascript(
            "javascript:JSON.stringify(${methodString});",
            com.velsarix.android.webview.JavascriptValueCallback(methodString, resultCallback),
        )
    }

    companion object {
        /**
         * Displays the message right away if the theme has no orientation
         * or its orientation matches the activity's.
         */
        @JvmStatic
        fun displayIfOrientationMatches(appMessageView: AppMessageView, activity: Activity) {
            val message = appMessageView.message
            // Guards against adding the view a second time when several activity callbacks fire.
            if (appMessageView.displaying) {
                log.debug("[l0] ${message.id} is already displaying... AGAIN!")
                return
            }

            log.debug("[l0] ${message.id} Displaying")
            val isPortrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val isLandscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // A theme locked to one orientation is not shown in the other; this call then does
            // nothing and leaves display to a later call.
            when (message.theme?.orientation) {
                null -> {
                    // If orientation doesn't matter, go ahead and put a view in the window.
                    PNHelpers.runOnMainThread(com.sollario.timessdk.sdk.manager.ActivityTransitionRunnable(6, appMessageView, activity))
                }
                DeviceOrientation.PORTRAIT -> {
                    if (isPortrait) {
                        PNHelpers.runOnMainThread(com.sollario.timessdk.sdk.manager.ActivityTransitionRunnable(6, appMessageView, activity))
                    }
                }
                DeviceOrientation.LANDSCAPE -> {
                    if (isLandscape) {
                        PNHelpers.runOnMainThread(com.sollario.timessdk.sdk.manager.ActivityTransitionRunnable(6, appMessageView, activity))
                    }
                }
            }
        }
    }

    /**
     * Field order matters here: the web view and card view must be assigned before the template
     * load and activity callback below can use them.
     */
    init {
        // generate the id's here that we need when we create the message view stack
        val WEBVIEW_ID = View.generateViewId()
        val CARDVIEW_ID = View.generateViewId()
        val CONTENT_LAYOUT_ID = View.generateViewId()
        val CLOSEBUTTON_ID = View.generateViewId()

        // activity window bounds
        val windowBounds = PNHelpers.getWindowBounds(context)
        // Seeds the size that resize compares against.
        screenHeight = windowBounds.height()
        screenWidth = windowBounds.width()

        // Animator describes what the card view will do when delivered
        animator = AppMessageAnimator(message.schedules.firstOrNull()?.behavior?.displayAnimation, context)

        // Actions deferred until the web view is ready.
        deferredCallbacks = HashMap<String, Any>()

        // Content layout that holds the card view and the close button.
        val isTouchExclusionEnabled = if (message.isModal || message.style == PNAppMessageStyle.BANNER) {
            message.schedules.firstOrNull()?.behavior?.interceptTouches ?: true
        } else {
            true
        }
        val touchInterceptor = AppMessageLayout(context, isTouchExclusionEnabled)

        touchInterceptor.id = CONTENT_LAYOUT_ID
        touchInterceptor.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val theme = message.theme

        // Modal messages get a dimmed backdrop unless the theme hides it.
        if (theme?.hideBackdrop == true || !message.isModal) {
            touchInterceptor.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // Alpha 125 of 255 gives roughly half-opaque black behind modal messages.
            touchInterceptor.setBackground(ColorDrawable(Color.argb(125, 0, 0, 0)))
        }
        touchInterceptor.setPosition(message.getPosition(context))

        // Disable clipping so children can draw outside the layout bounds.
        touchInterceptor.setClipChildren(false)
        touchInterceptor.setClipToPadding(false)

        if (message.isModal || message.style == PNAppMessageStyle.BANNER) {
            // Add theme padding (default to 16 if no padding)
            val themePadding = theme?.margins
            // Theme margins are in dp and default to 16 on each side that has none set.
            val paddingLeft = PNHelpers.dpToPx((themePadding?.left ?: 16)).toInt()
            val paddingTop = PNHelpers.dpToPx((themePadding?.top ?: 16)).toInt()
            val paddingRight = PNHelpers.dpToPx((themePadding?.right ?: 16)).toInt()
            val paddingBottom = PNHelpers.dpToPx((themePadding?.bottom ?: 16)).toInt()
            touchInterceptor.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }

        if (message.isModal) {
            // Backdrop clicks are handled unless the schedule turns them off.
            if (message.schedules.firstOrNull()?.behavior?.closeOnBackdropClick != false) {
                touchInterceptor.setOnClickListener(ClickListener(this, 0))
            }
        }
        // Accept the javascript callbacks in the view.
        touchInterceptor.setCallbacks(CallbacksAdapter(this))
        view = touchInterceptor

        // Card view allows us to put a little elevation and rounded corners on our layout.
        val cardView = CardView(context, null)
        cardView.id = CARDVIEW_ID

        // Fullscreen messages fill the parent on phones; on tablets only the width, and only in portrait.
        val cardViewWidth = if (message.isFullscreen && (!context.resources.getBoolean(R.bool.isTablet) || context.resources.displayMetrics.widthPixels <= context.resources.displayMetrics.heightPixels)) {
            RelativeLayout.LayoutParams.MATCH_PARENT
        } else {
            RelativeLayout.LayoutParams.WRAP_CONTENT
        }
        // Fullscreen height fills the parent only on phones; tablets wrap content.
        val cardViewHeight = if (message.isFullscreen && !context.resources.getBoolean(R.bool.isTablet)) {
            RelativeLayout.LayoutParams.MATCH_PARENT
        } else {
            RelativeLayout.LayoutParams.WRAP_CONTENT
        }
        val layoutParams = RelativeLayout.LayoutParams(
            cardViewWidth,
            cardViewHeight
        )
        // Matches on ordinal, so reordering the position enum changes the alignment; positions 2
        // and 3 are both centred.
        when (message.getPosition(context).ordinal) {
            0 -> {
                // Align this element at the middle top
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            1 -> {
                // Align this element at the middle bottom
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            2, 3 -> layoutParams.addRule(
                RelativeLayout.CENTER_IN_PARENT
            )
        }
        cardView.setLayoutParams(layoutParams)

        // Only modal messages get elevation and rounded corners
        if (message.isModal) {
            cardView.setCardElevation(PNHelpers.dpToPx(5))
            // Corner radius defaults to 8 dp when the theme sets none.
            cardView.setRadius(PNHelpers.dpToPx((message.theme?.cornerRadius?.radius ?: 8)))
        } else {
            cardView.setCardElevation(0f)
        }

        cardView.setClipChildren(false)
        cardView.setClipToPadding(false)
        cardView.setPreventCornerOverlap(false)
        cardView.setCardBackgroundColor(Color.TRANSPARENT)
        this.cardView = cardView

        // set up the webview.
        val webView = WebView(context)
        webView.id = WEBVIEW_ID
        // Alpha 1 keeps the background almost invisible while not fully transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0))
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        webView.setVerticalScrollBarEnabled(false)
        webView.setHorizontalScrollBarEnabled(false)
        webView.getSettings().setBuiltInZoomControls(false)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setSupportZoom(false)

        // fill content or wrap content
        val webViewHeight = if (message.isFullscreen) RelativeLayout.LayoutParams.MATCH_PARENT else RelativeLayout.LayoutParams.WRAP_CONTENT

        // The webview is centered in its parent.
        val webViewLayoutParams = RelativeLayout.LayoutParams(
            if (message.isModal) RelativeLayout.LayoutParams.WRAP_CONTENT else RelativeLayout.LayoutParams.MATCH_PARENT,
            webViewHeight
        )
        webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        webView.setLayoutParams(webViewLayoutParams)

        // Add the JavaScript interfaces that communicate with the WebView.
        if (log.isEnabled(PNLogLevel.DEBUG)) {
            // Remote debugging is turned on for every web view in the process, not just this one,
            // whenever debug logging is enabled.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView.getSettings().setJavaScriptEnabled(true)
        // These names are the global objects the template script uses to call back into the app.
        webView.addJavascriptInterface(
            JsPushNotificationsInterface(pushNotifications, webView),
            "PushNotifications"
        )
        webView.addJavascriptInterface(JsAppMessagesInterface(this), "AppMessages")
        webView.addJavascriptInterface(JsUserProfileInterface(userProfile, webView), "UserProfile")
        webView.addJavascriptInterface(JsECommInterface(ecomm, webView), "EComm")

        webView.setWebViewClient(AppMessageWebViewClient(this))
        this.webView = webView

        // Close button attached to the top right of the cardView.
        val closeButton = ImageView(context)
        closeButton.id = CLOSEBUTTON_ID
        closeButton.setImageResource(R.drawable.ic_close)
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        val width = PNHelpers.dpToPx(16).toInt()
        val height = PNHelpers.dpToPx(16).toInt()
        val closeButtonLayoutParams = RelativeLayout.LayoutParams(width, height)
        // The button aligns to the card view's id even though the card is added afterward; a
        // relative layout resolves the rule by id at layout time.
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, cardView.id)
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, cardView.id)
        closeButton.setLayoutParams(closeButtonLayoutParams)
        closeButton.setOnClickListener(ClickListener(this, 1))
        closeButton.setElevation(PNHelpers.dpToPx(6))
        touchInterceptor.addView(closeButton)
        // Bringing it to front matters because the card is added later and would otherwise draw
        // over the button.
        closeButton.bringToFront()
        this.closeButton = closeButton

        // Add the card view to the content layout
        touchInterceptor.addView(cardView)

        // Load the template from its URL if there is one, else from the inline html.
        val templateUrl = message.templateUrl
        if (templateUrl != null) {
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.setMethod(HttpMethod.GET, null)
            requestBuilder.url = templateUrl
            val request = HttpRequest(requestBuilder)

            val successCallback = TemplateSuccessCallback(this)

            val errorCallback = TemplateErrorCallback(this, templateUrl)
            (httpClient as HttpClientImpl).enqueue(request, successCallback, errorCallback)
        } else {
            val templateHtml = message.templateHtml
            if (templateHtml != null) {
                loadHtmlTemplate(templateHtml)
            } else {
                log.error("[l0] ${message.id} No template provided!")
            }
        }

        // Register for activity changes and handle the current activity right away, if there is one.
        val activityCallback = ActivityCallback(this)
        // Keyed by this object's string form, so each instance registers one entry and a later
        // registration under the same key replaces it.
        SdkActivityTracker.activityCallbacks[toString()] = activityCallback
        val currentActivity = SdkActivityTracker.instance?.currentActivity
        if (currentActivity != null) {
            activityCallback.onActivity(currentActivity)
        }
    }
}
