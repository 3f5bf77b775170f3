// Stand-in for com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.automation;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Deletes downloaded editions some days after their download. The interval (days, -1 = never) and
 * the force-cleanup flag are user preferences; download times are kept per edition.
 */
public class PSAutoCleanerAfterDays {
    private static final String KEY_INTERVAL = "autoCleanerInterval";
    private static final String KEY_FORCE = "autoCleanerForce";
    private static final String KEY_FORCE_INTERVAL = "autoCleanerForceInterval";
    private static final String DOWNLOADS = "ps_edition_downloads";

    private final ReaderManager readerManager;

    public PSAutoCleanerAfterDays(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    public int getSelectedInterval() { return ReaderPreferences.getUserPrefs().getInt(KEY_INTERVAL, -1); }
    public void setSelectedInterval(int days) { ReaderPreferences.getUserPrefs().edit().putInt(KEY_INTERVAL, days).apply(); }
    public boolean isForceCleanup() { return ReaderPreferences.getUserPrefs().getBoolean(KEY_FORCE, false); }
    public void setForceCleanup(boolean force) { ReaderPreferences.getUserPrefs().edit().putBoolean(KEY_FORCE, force).apply(); }
    public int getForceClearInterval() { return ReaderPreferences.getUserPrefs().getInt(KEY_FORCE_INTERVAL, -1); }
    public void setForceClearInterval(int days) { ReaderPreferences.getUserPrefs().edit().putInt(KEY_FORCE_INTERVAL, days).apply(); }

    /** Records now as the edition's download time. */
    public void saveEditionDownload(Context context, String editionGuid) {
        downloads(context).edit().putLong(editionGuid, System.currentTimeMillis()).apply();
    }

    /** Deletes the editions downloaded longer ago than the interval (the forced one when forced). */
    public void runCleanup() {
        int days = isForceCleanup() ? getForceClearInterval() : getSelectedInterval();
        if (days < 0) return;
        long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        SharedPreferences downloads = downloads(readerManager.getApplicationContext());
        for (Map.Entry<String, ?> entry : downloads.getAll().entrySet()) {
            if (entry.getValue() instanceof Long && (Long) entry.getValue() < cutoff) {
                readerManager.getEditionManager().remove(entry.getKey(), null);
                downloads.edit().remove(entry.getKey()).apply();
            }
        }
    }

    private static SharedPreferences downloads(Context context) {
        return context.getSharedPreferences(DOWNLOADS, Context.MODE_PRIVATE);
    }
}
