/*
 * Registers an Android account for the app's sync adapter and drives syncing through
 * ContentResolver. The constructor builds the account from the configured account type and the
 * given name, adds it through AccountManager, then requests an immediate sync. setSyncInterval
 * later turns on automatic syncing and adds or removes a periodic sync. Every platform call is
 * wrapped so failures are only logged, which means a constructed instance always holds an account
 * and authority even when registration failed.
 */
package com.selrator.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorbeza.LatApp;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.sync.SyncManager;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of {@link SyncManager} interface which uses
 * an Android sync adapter account to execute sync.
 */
public class SyncAdapterManager implements SyncManager {

    private static final String TAG = "SyncAdapterManager";

    public final Account account;
    public final String authority;

    public SyncAdapterManager(
            final LatApp app,
            final String accountName
    ) {
        final String accountType = app.getString(R.string.sync_adapter_account);
        authority = app.getString(R.string.sync_adapter_authority);

        final Account account = new Account(accountName, accountType);

        try {
            AccountManager am = (AccountManager) app.getSystemService(Context.ACCOUNT_SERVICE);
            // The account gets no password and no user data, and the boolean result is not
            // checked.
            am.addAccountExplicitly(account, null, null);
        } catch (Throwable e) {
            Log.e(TAG, "Can not create account", e);
        }

        // Assigned after the try block so the field is set whether or not the account was added.
        this.account = account;

        try {
            // A one-off sync with no extras, issued as soon as the manager exists.
            ContentResolver.requestSync(this.account, authority, Bundle.EMPTY);
        } catch (Throwable e) {
            Log.e(TAG, "Can not start sync", e);
        }
    }

    public final void setSyncInterval(
            final long interval
    ) {
        final String authority = this.authority;
        final Account account = this.account;
        try {
            // The account is marked syncable and auto-syncing on every call, before the periodic
            // schedule is changed.
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            if (interval > 0) {
                // The interval arrives in milliseconds but addPeriodicSync takes seconds, so
                // 3600000 becomes 3600. A zero or negative interval removes the periodic sync with
                // the same empty extras.
                ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, TimeUnit.MILLISECONDS.toSeconds(interval));
            } else {
                ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Can not set sync", e);
        }
    }
}
