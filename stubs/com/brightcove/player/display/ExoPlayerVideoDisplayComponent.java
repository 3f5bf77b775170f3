// Stand-in for the Brightcove player SDK (com.brightcove.player.display.ExoPlayerVideoDisplayComponent),
// which renders ExoPlayer's video into a BaseVideoView. The SDK posts a private step of its own
// (DispatchingRunnable task 7); here that step is the plain one: the view is laid out again.
package com.brightcove.player.display;

import com.brightcove.player.view.BaseVideoView;

/** Renders the player's video into a video view; there is no player here. */
public class ExoPlayerVideoDisplayComponent {

    /** Lays the video view out again, as when the video's size or surface changes. */
    public static void refreshVideoView(BaseVideoView videoView) {
        if (videoView != null) {
            videoView.requestLayout();
        }
    }
}
