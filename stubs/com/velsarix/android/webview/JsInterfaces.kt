// Stand-in for the Velsarix push SDK's script bridges of in-app messages (com.velsarix.android.webview).
package com.velsarix.android.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.velsarix.android.EComm
import com.velsarix.android.PushNotifications
import com.velsarix.android.UserProfile

/** window.PushNotifications of a message script. */
class JsPushNotificationsInterface(val pushNotifications: PushNotifications, val webView: WebView) {
    @JavascriptInterface
    fun areEnabled(): Boolean = pushNotifications.areEnabled()
}

/** window.UserProfile of a message script. */
class JsUserProfileInterface(val userProfile: UserProfile, val webView: WebView) {
    @JavascriptInterface
    fun setAttribute(name: String, value: String) = userProfile.setAttribute(name, value)

    @JavascriptInterface
    fun getAttribute(name: String): String? = userProfile.getAttribute(name)
}

/** window.EComm of a message script. */
class JsECommInterface(val ecomm: EComm, val webView: WebView) {
    @JavascriptInterface
    fun trackEvent(name: String, json: String) = ecomm.trackEvent(name, json)
}
