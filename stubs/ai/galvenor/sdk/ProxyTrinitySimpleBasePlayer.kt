// Stand-in for the audio SDK's media-session player (ai.galvenor.sdk.ProxyTrinitySimpleBasePlayer).
package ai.galvenor.sdk

import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.UnstableApi
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * The player a media session shows for the audio player: it holds the play/pause state that the
 * session's controls set and read. It has no items of its own, so skipping is left to the session
 * callback.
 */
@OptIn(UnstableApi::class)
class ProxyTrinitySimpleBasePlayer : SimpleBasePlayer(Looper.getMainLooper()) {
    private var playing = false
    private var error: PlaybackException? = null

    override fun getState(): State = State.Builder()
        .setAvailableCommands(
            Player.Commands.Builder()
                .addAll(Player.COMMAND_PLAY_PAUSE, Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_RELEASE)
                .build()
        )
        .setPlayWhenReady(playing, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        .setPlayerError(error)
        .build()

    /** Shows the error to the session's controllers (and stops playing). */
    fun reportError(exception: TrinityException) {
        playing = false
        error = PlaybackException(exception.message, exception, PlaybackException.ERROR_CODE_UNSPECIFIED)
        invalidateState()
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        playing = playWhenReady
        return Futures.immediateVoidFuture()
    }

    /** Releasing stops playing; there is nothing else to free. */
    override fun handleRelease(): ListenableFuture<*> {
        playing = false
        return Futures.immediateVoidFuture()
    }
}
