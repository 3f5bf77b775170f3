// Stand-in for com.sollario.reader_sdk.component.threading.PSThreadManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The engine's threads: a pool for content work, one for page processing, and the main thread. */
public final class PSThreadManager {
    private static PSThreadManager instance;

    private final ExecutorService workers = Executors.newFixedThreadPool(3);
    private final ExecutorService pageWorkers = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PSThreadManager() {}

    public static synchronized PSThreadManager getInstance() {
        if (instance == null) instance = new PSThreadManager();
        return instance;
    }

    public Future<?> submit(Runnable task) {
        return workers.submit(task);
    }

    public Future<?> submitPageProcessTask(Runnable task) {
        return pageWorkers.submit(task);
    }

    /** Runs the task on the main thread (at once when already there). */
    public void submitOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else mainHandler.post(task);
    }
}
