// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayerFragment).
// The YouTube service is not on the device here, so initialization always fails with
// SERVICE_MISSING, as the real fragment does without the YouTube app; callers fall back to a browser.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

/** Fragment that would host a YouTube player. */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Ignores the developer key; the real fragment uses it and can report success.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubePlayerFragment.this, YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }
}
