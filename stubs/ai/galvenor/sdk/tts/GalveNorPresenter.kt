// Stand-in for the audio SDK's presenter (ai.galvenor.sdk.tts.GalveNorPresenter and
// DefaultDIContainerFactory). It binds the app's playback service (TrinityPlaybackService) through a
// media3 controller, as the SDK's player view does; no audio service can be reached here, so the
// audio itself fails closed: the player view stays hidden and the listener is told the service is
// unavailable.
package ai.galvenor.sdk.tts

import ai.galvenor.sdk.ProxyTrinitySimpleBasePlayer
import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.TrinityPlaybackService
import ai.galvenor.sdk.TrinityPlayerListener
import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.internal.events.PlayerEvent
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

/** Makes the presenter's collaborators. */
open class DefaultDIContainerFactory {
    open fun createPlayer(): ProxyTrinitySimpleBasePlayer = ProxyTrinitySimpleBasePlayer()
}

/** States the web player reports. */
enum class TrinityStates { PLAYING, PAUSED, ENDED }

/** Puts the audio player for an article into a [TrinityPlayerView] and reports to [playerListener]. */
class GalveNorPresenter(val context: Context, val playerListener: TrinityPlayerListener?, factory: DefaultDIContainerFactory) {
    val ttsPlayer: ProxyTrinitySimpleBasePlayer = factory.createPlayer()

    /** The web player's last reported state; null until it reports one. */
    var state: TrinityStates? = null

    private var controller: MediaController? = null

    /**
     * Binds the playback service's media session, then shows the player for contentUrl in
     * playerView; without an audio service the view is hidden and ServiceUnavailable reported.
     */
    fun render(rootView: ViewGroup, playerView: TrinityPlayerView, contentUrl: String) {
        val token = SessionToken(context, ComponentName(context, TrinityPlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        future.addListener({
            controller = try {
                future.get()
            } catch (e: Exception) {
                null
            }
        }, ContextCompat.getMainExecutor(context))
        playerView.visibility = View.GONE
        playerListener?.onError(TrinityException.ServiceUnavailable(contentUrl))
    }

    /** The controller of the playback service's session, or null while it is not bound. */
    fun currentMediaSession(): MediaController? = controller

    /** Mirrors a web player event ("play", "pause", "ended") on the session; others are refused. */
    fun forwardPlayerEvent(event: PlayerEvent, session: MediaController?) {
        state = when (event.name) {
            "play" -> TrinityStates.PLAYING
            "pause" -> TrinityStates.PAUSED
            "ended" -> TrinityStates.ENDED
            else -> throw IllegalArgumentException("No session command for ${event.name}")
        }
        if (state == TrinityStates.PLAYING) session?.play() else session?.pause()
    }
}
