/*
 * Holds the sync status in a BehaviorSubject that starts at IDLE with 0 percent. publish pushes a
 * status to every observer, and that status becomes what getStatus returns. Later observers get
 * the latest status first.
 */
package com.selrator.content;

import com.selrator.sync.SyncStatus;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Publishes the offline sync's status; a new observer gets the latest status first.
 */
public class SyncStatusProvider {

    private final BehaviorSubject<SyncStatus> status =
            BehaviorSubject.create(new SyncStatus(SyncStatus.State.IDLE, 0));

    public Observable<SyncStatus> getStatusObservable() {
        return status.asObservable();
    }

    public SyncStatus getStatus() {
        return status.getValue();
    }

    public void publish(SyncStatus syncStatus) {
        status.onNext(syncStatus);
    }
}
