// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer).
package com.google.android.youtube.player;

/** A YouTube player, as handed to an initialized listener. */
public interface YouTubePlayer {
    /** Loads the video's thumbnail without playing it. */
    void cueVideo(String videoId);

    /** What a player is initialized from (a fragment or view). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told whether a player could be initialized. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
