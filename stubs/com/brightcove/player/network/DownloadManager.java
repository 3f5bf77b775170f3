// Stand-in for the Brightcove player SDK (com.brightcove.player.network.DownloadManager), which
// queues offline video downloads with the system download manager. The SDK posts a private step
// of its own (DispatchingRunnable task 9); here that step is the plain one: the app's unfinished
// downloads are cancelled.
package com.brightcove.player.network;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** The app's video downloads in the system download manager. */
public class DownloadManager {
    private final android.app.DownloadManager system;

    public DownloadManager(Context context) {
        system = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Removes the app's pending, running and paused downloads from the system download manager. */
    public static void cancelAll(DownloadManager manager) {
        if (manager == null || manager.system == null) {
            return;
        }
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query().setFilterByStatus(
            android.app.DownloadManager.STATUS_PENDING | android.app.DownloadManager.STATUS_RUNNING
                | android.app.DownloadManager.STATUS_PAUSED);
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = manager.system.query(query)) {
            if (cursor != null) {
                int column = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_ID);
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(column));
                }
            }
        }
        long[] remove = new long[ids.size()];
        for (int i = 0; i < remove.length; i++) {
            remove[i] = ids.get(i);
        }
        if (remove.length > 0) {
            manager.system.remove(remove);
        }
    }
}
