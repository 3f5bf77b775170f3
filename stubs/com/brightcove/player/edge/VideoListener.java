// Stand-in for the Brightcove player SDK (com.brightcove.player.edge.VideoListener).
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

/** Receives the video a catalog lookup found, or the error. */
public abstract class VideoListener {
    public abstract void onVideo(Video video);

    public void onError(String error) {
        Log.e("VideoListener", error);
    }
}
