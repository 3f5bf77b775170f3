// Stand-in for the Velsarix push SDK's in-app message callbacks (com.velsarix.android.appmessages).
package com.velsarix.android.appmessages

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupWindow
import actions.ClickListener
import com.velsarix.android.AppMessageLayout
import com.velsarix.android.OnActivityCallback
import com.velsarix.android.PNHelpers
import com.velsarix.android.SdkActivityTracker
import com.velsarix.android.log
import org.json.JSONObject

/** Shows a message on an activity, if the message's orientation allows it. */
class ActivityDisplayAction(val appMessageView: AppMessageView) : (Activity) -> Unit {
    override fun invoke(activity: Activity) = AppMessageView.displayIfOrientationMatches(appMessageView, activity)
}

/** Follows the activity in front: tracks its window size and the device orientation. */
class ActivityCallback(val appMessageView: AppMessageView) : OnActivityCallback {
    override fun onActivity(activity: Activity) {
        appMessageView.observer?.stop()
        appMessageView.observer = DisplayTracker(appMessageView, activity).also { it.start() }
        if (appMessageView.tracker == null) {
            appMessageView.tracker = OrientationTracker(appMessageView).also { activity.applicationContext.registerComponentCallbacks(it) }
        }
    }
}

/** Resizes the message when the window of its activity changes size. */
class DisplayTracker(val appMessageView: AppMessageView, activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private val decorView = activity.window.decorView

    fun start() = decorView.viewTreeObserver.addOnGlobalLayoutListener(this)

    fun stop() = decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)

    override fun onGlobalLayout() {
        if (decorView.width > 0 && decorView.height > 0) appMessageView.resize(decorView.width, decorView.height)
    }
}

/** Tries again to show a message that waits for another orientation. */
class OrientationTracker(val appMessageView: AppMessageView) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        val activity = SdkActivityTracker.instance?.currentActivity ?: return
        if (!appMessageView.displaying) AppMessageView.displayIfOrientationMatches(appMessageView, activity)
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() = Unit
}

/** Marks the message ready once its page has loaded, and runs what waited for that. */
class AppMessageWebViewClient(val appMessageView: AppMessageView) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        appMessageView.ready = true
        val waiting = appMessageView.deferredCallbacks.values.toList()
        appMessageView.deferredCallbacks.clear()
        waiting.forEach { (it as? Runnable)?.run() }
    }
}

/** The message's answers to its layout: Back closes it like the close button. */
class CallbacksAdapter(val appMessageView: AppMessageView) : AppMessageLayout.Callbacks {
    override fun onBackPressed() = ClickListener(appMessageView, 1).onClick(appMessageView.closeButton)
}

/** Sizes the web view to the message size the script reports ({"width": dp, "height": dp}). */
class DimensionsCallback(val appMessageView: AppMessageView) : (String?) -> Unit {
    override fun invoke(result: String?) {
        val dims = try {
            JSONObject(result ?: return)
        } catch (e: Exception) {
            log.error("[l0] bad message dimensions: $result")
            return
        }
        PNHelpers.runOnMainThread {
            val params = appMessageView.webView.layoutParams
            if (dims.has("width") && !appMessageView.message.isFullscreen) params.width = PNHelpers.dpToPx(dims.getInt("width")).toInt()
            if (dims.has("height") && !appMessageView.message.isFullscreen) params.height = PNHelpers.dpToPx(dims.getInt("height")).toInt()
            appMessageView.webView.layoutParams = params
        }
    }
}

/** Puts a fetched template into the message. */
class TemplateSuccessCallback(val appMessageView: AppMessageView) : (String) -> Unit {
    override fun invoke(html: String) = appMessageView.loadHtmlTemplate(html)
}

/** Logs a template that could not be fetched; the message then never shows. */
class TemplateErrorCallback(val appMessageView: AppMessageView, val templateUrl: String) : (Exception) -> Unit {
    override fun invoke(error: Exception) = log.error("[l0] ${appMessageView.message.id} template $templateUrl failed: ${error.message}")
}

/** After the popup is up: the message counts as displayed and its card comes in. */
class PopupShownCallback(val appMessageView: AppMessageView) : (PopupWindow) -> Unit {
    override fun invoke(popupWindow: PopupWindow) {
        appMessageView.displaying = true
        appMessageView.message.hasDisplayed = true
        appMessageView.animator.animateIn(appMessageView.cardView)
    }
}

/** Clears the message's display state when its popup goes away. */
class MessageDismissListener(val appMessageView: AppMessageView) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        appMessageView.displaying = false
        appMessageView.popupWindow = null
    }
}

/** Shows a popup over an activity's content at the given gravity, once the content is attached. */
class ShowPopupRunnable(val popupWindow: PopupWindow, val activity: Activity, val gravity: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        popupWindow.showAtLocation(activity.findViewById<ViewGroup>(android.R.id.content), gravity, 0, 0)
    }
}
