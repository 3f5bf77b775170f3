/*
 * migrate builds a CommonUser from the legacy UserPrefs keys and stores it with
 * DataHelper.setPaywallUser. It then clears UserPrefs and sets user_migrated in GlobalAppSettings.
 * While the paywall database is not initialized, it returns without touching anything and without
 * marking done, so a later call can still migrate.
 */
package com.dorbeza.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.main.paywall.database.DataHelper;
import com.main.paywall.network.model.CommonUser;

/**
 * Moves the signed-in user an older version of the app kept ("UserPrefs" preferences) into the
 * paywall database, once, unless a user is signed in already. Run after the paywall is set up.
 */
public class UserMigrator {

    static final String LEGACY_PREFS = "UserPrefs";
    private static final String KEY_DONE = "user_migrated";

    public static void migrate(Context context) {
        SharedPreferences global = context.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE);
        if (global.getBoolean(KEY_DONE, false) || !DataHelper.isInitialized()) {
            return;
        }
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE);
        String guid = legacy.getString("user_guid", null);
        // With no stored user_guid, or with someone already signed in, nothing is copied, but the
        // legacy data is still cleared below and the run marked done.
        if (!TextUtils.isEmpty(guid) && DataHelper.getLoggedInUser() == null) {
            CommonUser user = new CommonUser();
            user.setGuid(guid);
            user.setGuid2(legacy.getString("user_id", null));
            user.setEmail(legacy.getString("user_email", null));
            user.setDisplayName(legacy.getString("user_display_name", null));
            user.setSubscriptionProvider(legacy.getString("user_subscription_provider", null));
            // The sign-in method defaults to EMAIL when the legacy file lacks it. The other fields
            // may be null.
            DataHelper.setPaywallUser(user, legacy.getString("user_signed_in_through", "EMAIL"));
        }
        legacy.edit().clear().apply();
        global.edit().putBoolean(KEY_DONE, true).apply();
    }
}
