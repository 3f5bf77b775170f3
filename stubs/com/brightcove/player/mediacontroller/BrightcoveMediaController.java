// Stand-in for the Brightcove player SDK (com.brightcove.player.mediacontroller.BrightcoveMediaController).
package com.brightcove.player.mediacontroller;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.Event;

/** The player's controls: shown when playback starts and hidden again after the timeout. */
public class BrightcoveMediaController {
    private final EventEmitter emitter;
    private final int playToken;
    private int showHideTimeout = 3000;
    private boolean showing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BrightcoveMediaController(EventEmitter emitter) {
        this.emitter = emitter;
        playToken = emitter.on("didPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                show();
            }
        });
    }

    /** Milliseconds the controls stay up; 0 keeps them up until hidden. */
    public void setShowHideTimeout(int millis) {
        showHideTimeout = millis;
    }

    /**
     * In this stub, showing only sends showMediaControls and draws nothing, whereas the real
     * controller shows its control bar over the video view.
     */
    public void show() {
        showing = true;
        emitter.emit("showMediaControls", null);
        handler.removeCallbacksAndMessages(null);
        if (showHideTimeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showing) {
                        hide();
                    }
                }
            }, showHideTimeout);
        }
    }

    public void hide() {
        showing = false;
        emitter.emit("hideMediaControls", null);
    }

    /** Stops following the player's events. */
    public void removeListeners() {
        handler.removeCallbacksAndMessages(null);
        emitter.off("didPlay", playToken);
    }
}
