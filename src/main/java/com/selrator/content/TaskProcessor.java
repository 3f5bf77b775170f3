/*
 * Wraps a single-thread executor that exists only between start and stop. Tasks run one at a time,
 * in the order submitted.
 */
package com.selrator.content;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the content manager's background tasks (syncs) one after the other on its own thread, once
 * started.
 */
public class TaskProcessor {

    private ExecutorService executor;

    /**
     * Calling start again while running keeps the current executor; after stop a new one is made.
     */
    public synchronized void start() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdownNow interrupts the running task and discards the queued ones, which then
            // never run.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Queues a task.
     *
     * @return the pending task, or null when the processor is not started
     */
    public synchronized Future<?> submit(final Runnable task) {
        if (executor == null) {
            Log.w("TaskProcessor", "Not started; task dropped");
            return null;
        }
        return executor.submit(task);
    }
}
