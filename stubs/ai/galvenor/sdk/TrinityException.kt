// Stand-in for the audio SDK's errors (ai.galvenor.sdk.TrinityException).
package ai.galvenor.sdk

/** An error of the audio player. */
sealed class TrinityException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /** A bad value reached the player, e.g. an event it could not forward. */
    class IllegalArgumentException(message: String, cause: Throwable? = null) : TrinityException(message, cause)

    /** The player could not be set up in its view. */
    class RenderException(cause: Throwable) : TrinityException("Failed to render the player", cause)

    /** No audio service is reachable, so there is nothing to play. */
    class ServiceUnavailable(contentUrl: String) : TrinityException("No audio service for $contentUrl")
}
