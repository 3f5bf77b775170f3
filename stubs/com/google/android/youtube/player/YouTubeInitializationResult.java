// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubeInitializationResult).
package com.google.android.youtube.player;

/** Why a player could not be initialized. */
public enum YouTubeInitializationResult {
    /**
     * Sole value here; the real enum has more, such as SUCCESS.
     */
    SERVICE_MISSING
}
