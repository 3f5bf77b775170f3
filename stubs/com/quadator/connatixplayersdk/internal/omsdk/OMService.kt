// Stand-in for the video player SDK's Open Measurement service (com.quadator.connatixplayersdk.internal.omsdk).
// No measurement service is reachable: sessions are kept on the device and report nowhere.
package com.quadator.connatixplayersdk.internal.omsdk

import android.content.Context
import android.view.View
import android.webkit.WebView
import java.lang.ref.WeakReference

class OMServiceException(message: String) : Exception(message)

/** A view registered as a friendly obstruction of an ad session. */
class OMObstruction(view: View) {
    val viewRef = WeakReference(view)
}

/** One measured ad: its friendly obstructions, which may change until it is finished. */
class OMAdSession {
    val obstructions: MutableList<OMObstruction> = mutableListOf()
    var isFinished = false
}

/** Measurement of ads played in the player's web view. */
class OMService(val context: Context, val webView: WebView) {
    var adSession: OMAdSession? = null
    var started = false
        private set

    /** Activates measurement for the web view. */
    fun start() {
        started = true
    }

    /** Starts the ad session of the rendered player and hands it to onStarted. */
    fun startAdSession(onStarted: (OMAdSession) -> Unit) {
        if (!started) {
            throw OMServiceException("The OM service is not started")
        }
        val session = OMAdSession()
        adSession = session
        onStarted(session)
    }
}
