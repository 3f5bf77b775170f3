// Stand-in for the video player SDK's IMA ad players (com.quadator.connatixplayersdk.internal.imasdk).
// No ad server is reachable: every ad request ends without an ad, reported back to the player.
package com.quadator.connatixplayersdk.internal.imasdk

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quadator.connatixplayersdk.internal.imasdk.models.IMAPlayerAdEvent
import org.json.JSONObject
import java.lang.ref.WeakReference

/** What an ad player reports to the video player. */
interface IMAPlayerControllerDelegate {
    /** Sends an ad event with its JSON payload to the player script. */
    fun publish(eventName: String?, payload: String)

    /** Drops the ad players with the given id. */
    fun imaPlayerControllerOnImaClearResources(id: String?)

    fun removeFriendlyObstruction(child: ViewGroup?, s: String?)
}

/** The view an ad player draws in. */
class IMAPlayerContainer(context: Context) : FrameLayout(context) {
    var delegate: WeakReference<IMAPlayerController>? = null
        private set

    fun setDelegate(controller: WeakReference<IMAPlayerController>) {
        delegate = controller
    }
}

/** Plays the ads of one ad slot ([id]) in its container. */
class IMAPlayerController(val context: Context, val container: IMAPlayerContainer, val id: String, val density: Float) {
    var playerReference: WeakReference<IMAPlayerControllerDelegate>? = null
    private var adTagUrl: String? = null

    fun setAdTagUrl(url: String) {
        adTagUrl = url
    }

    /** Handles an ad event from the player; as no ad can be fetched, each one is answered with an error. */
    fun onAdEvent(event: IMAPlayerAdEvent) {
        val payload = JSONObject().put("id", id).put("event", event.type).put("adTagUrl", adTagUrl).put("error", "no ad")
        playerReference?.get()?.publish("imaAdError", payload.toString())
    }
}
