// Stand-in for the Brightcove player SDK (com.brightcove.player.view.BaseVideoView). Brightcove's
// playback service cannot be reached here, so the view keeps its playlist and reports events, but
// plays nothing.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A video view with its event emitter, controls and playlist. */
public class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final BrightcoveMediaController mediaController = new BrightcoveMediaController(eventEmitter);
    private final List<Video> playlist = new ArrayList<>();

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        return mediaController;
    }

    public void add(Video video) {
        playlist.add(video);
        eventEmitter.emit("didSetVideo", Collections.<String, Object>singletonMap("video", video));
    }

    public void clear() {
        playlist.clear();
    }

    public void pause() {
        eventEmitter.emit("didPause", null);
    }

    public void stopPlayback() {
        eventEmitter.emit("didStop", null);
    }

    /** Length in milliseconds; 0 as nothing is loaded for playback. */
    public int getDuration() {
        return 0;
    }

    /**
     * Always 0 here, whereas the real view reports the playhead of the loaded video.
     */
    public int getCurrentPosition() {
        return 0;
    }
}
