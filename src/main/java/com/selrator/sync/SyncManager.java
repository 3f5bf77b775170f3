/*
 * Interface for scheduling the periodic sync, where stopping is the same call with an interval of
 * 0.
 */
package com.selrator.sync;

/**
 * Schedules the app's periodic background sync (offline content download).
 */
public interface SyncManager {
    /**
     * Runs the sync every interval milliseconds; 0 or less stops the periodic sync.
     */
    void setSyncInterval(long interval);

    /** Stops the periodic sync. */
    default void removeSyncSettings() {
        setSyncInterval(0);
    }
}
