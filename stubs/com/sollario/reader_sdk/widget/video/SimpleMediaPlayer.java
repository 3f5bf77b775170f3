// Stand-in for com.sollario.reader_sdk.widget.video.SimpleMediaPlayer of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

/** A plain media player view: an Android MediaPlayer and a controls bar that shows the state. */
public class SimpleMediaPlayer extends FrameLayout {
    /** The player's controls: they show playing or paused, and whether full screen is on. */
    public static class MediaControls extends TextView {
        private boolean fullscreen;

        public MediaControls(Context context) {
            super(context);
        }

        public void setFullscreenStatus(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        public boolean isFullscreen() { return fullscreen; }
    }

    public MediaPlayer mediaPlayer;
    public MediaControls mediaControls;

    public SimpleMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaControls = new MediaControls(context);
        addView(mediaControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Starts playing the file or URL once prepared. */
    public void play(String source) {
        onDestroy();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
            mediaControls.setText(com.sollario.reader_sdk.R.string.ps_media_playing);
        } catch (IOException | RuntimeException e) {
            onDestroy();
        }
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    /** Releases the player. */
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
