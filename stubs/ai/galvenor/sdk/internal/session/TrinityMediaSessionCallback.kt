// Stand-in for the audio SDK's media-session callback (ai.galvenor.sdk.internal.session).
package ai.galvenor.sdk.internal.session

import androidx.annotation.OptIn
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionResult

/** What the media session's skip buttons do. */
interface TrinityMediaSessionCallbackDelegate {
    fun skipToNext()

    fun skipToPrevious()
}

/** Session callback that hands skip commands to [delegate] instead of the player. */
@OptIn(UnstableApi::class)
class TrinityMediaSessionCallback(val delegate: TrinityMediaSessionCallbackDelegate) : MediaSession.Callback {
    @Deprecated("media3 still calls it for each player command")
    override fun onPlayerCommandRequest(session: MediaSession, controller: MediaSession.ControllerInfo, playerCommand: Int): Int {
        when (playerCommand) {
            Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM -> delegate.skipToNext()
            Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM -> delegate.skipToPrevious()
            else -> return SessionResult.RESULT_SUCCESS
        }
        return SessionResult.RESULT_INFO_SKIPPED
    }
}
