// Stand-in for the audio SDK's player events (ai.galvenor.sdk.internal.events.PlayerEvent).
package ai.galvenor.sdk.internal.events

/** One event of the web player, e.g. "playerReady" with its data. */
data class PlayerEvent(val name: String, val data: Map<String, Any?>)
