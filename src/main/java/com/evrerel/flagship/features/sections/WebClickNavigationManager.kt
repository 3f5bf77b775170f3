package com.evrerel.flagship.features.sections

import android.app.Activity
import android.content.Intent
import android.view.View

/** Opens web links tapped on fronts in the app's article screen. */
class WebClickNavigationManager {

    /** Whether the web page shows the app's menu. */
    enum class WebViewType { WEBVIEW_WITH_MENU, WEBVIEW_NO_MENU }

    /** What to open: title, kind of web view, the calling screen's name and the URL. */
    data class WebViewState(val title: String?, val type: WebViewType, val source: String?, val url: String?)

    fun prepareWebViewStateInActivity(title: String?, type: WebViewType, source: String?, url: String?): WebViewState =
        WebViewState(title, type, source, url)

    /** Starts the article screen for the state's URL; the overlay container is not used here. */
    fun startAppropriateWebActivity(state: WebViewState, activity: Activity, overlayContainer: View?) {
        if (state.url.isNullOrEmpty()) return
        val intent = Intent(activity, Articles2Activity::class.java)
            .putExtras(ArticleFragment.createArgs(state.url, state.title, null))
        activity.startActivity(intent)
    }
}

/** The app's one WebClickNavigationManager. */
object WebClickManager {
    @JvmField
    val gWebClickNavigationManager = WebClickNavigationManager()
}
