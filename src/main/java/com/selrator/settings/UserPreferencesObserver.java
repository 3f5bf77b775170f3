/*
 * Interface a settings host implements to give its fragments the sync status stream; only
 * getSyncStatusObservable() has to be written.
 */
package com.selrator.settings;

import rx.Observable;

/**
 * Lets the settings screens follow the offline sync their preferences start: the sync status
 * (a {@link com.selrator.sync.SyncStatus} per change).
 */
public interface UserPreferencesObserver {
    Observable<?> getSyncStatusObservable();

    /** Progress of a running download, for the "Download now" row. */
    default Observable<?> getProgressObservable() {
        // Both defaults return the same stream, so an implementor may override either one to give
        // it a separate stream.
        return getSyncStatusObservable();
    }

    /** Changes the offline preferences cause (downloads started, done or failed). */
    default Observable<?> observePreferences() {
        return getSyncStatusObservable();
    }
}
