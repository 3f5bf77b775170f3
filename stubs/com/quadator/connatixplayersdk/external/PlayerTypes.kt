// Stand-in for the video player SDK's public types (com.quadator.connatixplayersdk.external).
package com.quadator.connatixplayersdk.external

import android.webkit.ValueCallback
import com.quadator.connatixplayersdk.internal.JSResultListener

/** Player events the app can listen for; [value] is the event's name in the player script. */
enum class EventType(val value: String) {
    READY("ready"),
    VIDEO_STARTED("videoStarted"),
    OMID_AD_SESSION_START("omidAdSessionStart"),
    OMID_AD_SESSION_FINISH("omidAdSessionFinish"),
}

/** One event of the player, with its data as the script sent it (JSON text, a value, or null). */
data class PlayerEvent(val type: EventType, val data: Any?)

/** Configuration of an Elements player: its player token and customer id. */
data class ElementsConfig(val token: String, val cid: String)

/** Configuration of a Playspace player: its player token and customer id. */
data class PlayspaceConfig(val token: String, val cid: String)

/** Calls the player script makes on the native side. */
interface BaseAPI {
    fun setImaAdTagUrl(id: String, adTagURL: String)
}

/** Marks a player whose events can be listened for. */
interface EventsAPI

/** Passes the value a script call returned to its listener, if the call has one. */
class JsResultCallback(val listener: JSResultListener?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        listener?.onResult(value)
    }
}
