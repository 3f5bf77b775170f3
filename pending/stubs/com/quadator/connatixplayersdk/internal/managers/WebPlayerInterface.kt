// Stand-in for the video player SDK's script bridge (com.quadator.connatixplayersdk.internal.managers
// .WebPlayerInterface and its OM session callback).
package com.quadator.connatixplayersdk.internal.managers

import ai.galvenor.sdk.tts.DispatchingRunnable
import android.webkit.JavascriptInterface
import com.quadator.connatixplayersdk.external.ConnatixPlayer
import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.PlayerEvent
import com.quadator.connatixplayersdk.internal.omsdk.OMAdSession
import com.quadator.connatixplayersdk.internal.omsdk.OMObstruction
import java.lang.ref.WeakReference

/** What the player page calls on the app (as `androidSDKInterface`); it holds the player weakly. */
class WebPlayerInterface(player: ConnatixPlayer) {
    val playerReference = WeakReference(player)

    /** The page has rendered the player: the waiting events are registered on the main thread. */
    @JavascriptInterface
    fun playerIsRendered() {
        playerReference.get()?.playerWebView?.post(DispatchingRunnable(this, 11))
    }

    /** An event the page was asked to report (ConnatixPlayer.listenForEvent), with its data. */
    @JavascriptInterface
    fun getPlayerEvent(eventName: String, data: String?) {
        val player = playerReference.get() ?: return
        val type = EventType.values().firstOrNull { it.value == eventName } ?: return
        player.playerWebView.post {
            val event = PlayerEvent(type, data)
            player.holderRef.get()?.onPlayerEvent(event)
            player.onPlayerEvent?.invoke(event)
        }
    }
}

/** Once the rendered player's ad session has started, its friendly obstructions are added to it. */
class `WebPlayerInterface$playerIsRendered$1$1$1`(val player: ConnatixPlayer) : (OMAdSession) -> Unit {
    override fun invoke(session: OMAdSession) {
        player.friendlyObstructions.forEach { session.obstructions.add(OMObstruction(it.view)) }
    }
}
