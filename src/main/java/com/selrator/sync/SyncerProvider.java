/*
 * Interface a host implements so that settings can reach the Syncer.
 */
package com.selrator.sync;

/**
 * Gives the app's {@link Syncer} (the settings screen's "Download now" uses it).
 */
public interface SyncerProvider {
    Syncer getSyncer();
}
