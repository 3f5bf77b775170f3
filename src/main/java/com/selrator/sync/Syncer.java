package com.selrator.sync;

/**
 * Runs one offline sync now, on the calling thread.
 */
public interface Syncer {
    /**
     * @return whether the sync ran to the end
     */
    boolean syncNow();
}
