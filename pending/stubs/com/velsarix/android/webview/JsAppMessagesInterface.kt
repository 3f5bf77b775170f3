// Stand-in for the Velsarix push SDK's script bridges of in-app messages (com.velsarix.android.webview).
package com.velsarix.android.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.velsarix.android.EComm
import com.velsarix.android.PushNotifications
import com.velsarix.android.UserProfile
import com.velsarix.android.PNHelpers
import com.velsarix.android.appmessages.AppMessageView
import actions.ClickListener

/** window.AppMessages of a message script. */
class JsAppMessagesInterface(val appMessageView: AppMessageView) {
    @JavascriptInterface
    fun close() = PNHelpers.runOnMainThread { ClickListener(appMessageView, 1).onClick(appMessageView.closeButton) }
}
