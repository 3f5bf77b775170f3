// Stand-in for the Brightcove player SDK (com.brightcove.player.event.BackgroundEventListener).
// The SDK posts a private step of its own (DispatchingRunnable task 8); here that step is the
// plain one: the listener's background thread is stopped.
package com.brightcove.player.event;

import android.os.Handler;
import android.os.HandlerThread;

/** Hands the events it receives to another listener on a background thread of its own. */
public class BackgroundEventListener implements EventListener {
    private final EventListener listener;
    private final HandlerThread thread = new HandlerThread("BackgroundEventListener");
    private Handler handler;

    public BackgroundEventListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void processEvent(final Event event) {
        if (handler == null) {
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(() -> listener.processEvent(event));
    }

    /** Stops the background thread once the events already handed to it are handled. */
    public static void quit(BackgroundEventListener backgroundListener) {
        if (backgroundListener != null) {
            backgroundListener.thread.quitSafely();
        }
    }
}
