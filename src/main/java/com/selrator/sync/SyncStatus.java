/*
 * Immutable value the sync publishes on each change; settings rows read isInProgress() to choose
 * between a running label and the time of the last sync.
 */
package com.selrator.sync;

/**
 * Where the offline sync stands: its state and, while it runs, the share of the work done.
 */
public class SyncStatus {
    public enum State {
        IDLE,
        IN_PROGRESS,
        DONE,
        FAILED
    }

    private final State state;
    /**
     * Stored as given, and only meaningful while the state is IN_PROGRESS.
     */
    private final int progress;

    public SyncStatus(State state, int progress) {
        this.state = state;
        this.progress = progress;
    }

    public State getState() {
        return state;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public boolean isInProgress() {
        return state == State.IN_PROGRESS;
    }
}
