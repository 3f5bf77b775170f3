// Stand-in for the audio SDK's presenter (ai.galvenor.sdk.tts.GalveNorPresenter and
// DefaultDIContainerFactory). No audio service can be reached here, so it fails closed: the player
// view stays hidden and the listener is told the service is unavailable.
package ai.galvenor.sdk.tts

import ai.galvenor.sdk.ProxyTrinitySimpleBasePlayer
import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.TrinityPlayerListener
import ai.galvenor.sdk.TrinityPlayerView
import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Makes the presenter's collaborators. */
open class DefaultDIContainerFactory {
    open fun createPlayer(): ProxyTrinitySimpleBasePlayer = ProxyTrinitySimpleBasePlayer()
}

/** Puts the audio player for an article into a [TrinityPlayerView] and reports to [playerListener]. */
class GalveNorPresenter(val context: Context, val playerListener: TrinityPlayerListener?, factory: DefaultDIContainerFactory) {
    val ttsPlayer: ProxyTrinitySimpleBasePlayer = factory.createPlayer()

    /** Shows the player for contentUrl in playerView; without an audio service it hides the view. */
    fun render(rootView: ViewGroup, playerView: TrinityPlayerView, contentUrl: String) {
        playerView.visibility = View.GONE
        playerListener?.onError(TrinityException.ServiceUnavailable(contentUrl))
    }
}
