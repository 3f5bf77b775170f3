/*
 * Hosts one sync adapter for the whole process and gives its binder to the sync framework. The
 * adapter is static and is made under LOCK in onCreate, so all service instances and threads share
 * a single adapter built on the application context. When a sync runs, the adapter looks up the
 * syncer through the application and counts a failed run as an I/O error. It does nothing else
 * with the sync's account, extras or provider.
 */
package com.dorbeza.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selrator.sync.SyncerProvider;

/**
 * The sync service behind the account that SyncAdapterManager sets up: when the system runs the
 * sync, the app's {@link com.selrator.sync.Syncer} downloads the offline content.
 */
public class SyncService extends Service {
    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (syncAdapter == null) {
                // The application context keeps this long-lived static adapter from holding on to
                // the service instance.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having built the adapter before any bind.
        return syncAdapter.getSyncAdapterBinder();
    }

    /**
     * Runs the app's syncer; a sync that does not run to the end is reported as an I/O error so
     * that the system retries it later.
     */
    public static class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
            Context app = getContext().getApplicationContext();
            if (!(app instanceof SyncerProvider)) {
                Log.w("SyncService", "The application gives no syncer");
                return;
            }
            if (!((SyncerProvider) app).getSyncer().syncNow()) {
                syncResult.stats.numIoExceptions++;
            }
        }
    }
}
