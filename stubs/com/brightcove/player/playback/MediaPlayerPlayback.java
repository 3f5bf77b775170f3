// Stand-in for the Brightcove player SDK (com.brightcove.player.playback.MediaPlayerPlayback),
// which plays a video with the platform MediaPlayer and reports on the video view's event
// emitter. The SDK posts a private step of its own (DispatchingRunnable task 10); here that step
// is the plain one: the playhead is reported. Nothing is loaded here, so it stays at 0.
package com.brightcove.player.playback;

import com.brightcove.player.event.EventEmitter;

import java.util.HashMap;
import java.util.Map;

/** Playback that reports its progress on an event emitter. */
public class MediaPlayerPlayback {
    private final EventEmitter eventEmitter;

    public MediaPlayerPlayback(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    /** Emits "progress" with the playhead position and duration (milliseconds). */
    public static void emitProgress(MediaPlayerPlayback playback) {
        if (playback == null || playback.eventEmitter == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", 0);
        properties.put("duration", 0);
        playback.eventEmitter.emit("progress", properties);
    }
}
