// Stand-in for the audio SDK's app hook (ai.galvenor.sdk.TrinityPlayerListener).
package ai.galvenor.sdk

/** Receives the player's events (as name/value maps) and its errors. */
interface TrinityPlayerListener {
    fun onEvent(event: Map<*, *>)

    fun onError(error: TrinityException)
}
