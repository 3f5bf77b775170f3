/*
 * Keeps the reader's ad-free flag in its own SharedPreferences and recomputes it from the
 * signed-in user's access level and PaywallHelper's premium state. init must run before
 * getInstance, which throws otherwise. oneDayEntitlementCheck limits the recheck to once a day by
 * a stored timestamp. navigaCreateSubscription reads a store receipt and asks the paywall API to
 * verify it. On success it marks the user linked, recomputes the flag and reports the event to the
 * AnalyticsUtils set through setAnalyticsUtils.
 */
package com.main.paywall.util;

import android.content.Context;
import android.content.SharedPreferences;

import android.util.Log;

import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.IAPIManager;
import com.main.paywall.network.model.CommonUser;
import com.selrator.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * The reader's entitlements beyond the paywall meter: whether the reader's subscription makes the
 * app ad-free, rechecked at most once a day for a signed-in reader.
 */
public class NavigaHelper {
    private static final String PREFS = "NavigaHelper";
    private static final String KEY_AD_FREE = "ad_free";
    private static final String KEY_LAST_CHECK = "last_entitlement_check";

    private static NavigaHelper instance;
    /**
     * Static and shared by every instance; it stays null until setAnalyticsUtils is called, and
     * the success handler skips the event in that case.
     */
    private static AnalyticsUtils analyticsUtils;

    private final SharedPreferences prefs;
    private final AppConfig appConfig;

    private NavigaHelper(Context context, AppConfig appConfig) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.appConfig = appConfig;
    }

    public static synchronized void init(Context context, AppConfig appConfig) {
        // Each call replaces the instance with one built from the new context and config.
        instance = new NavigaHelper(context, appConfig);
    }

    /** Where the subscriptions created for store purchases are reported. */
    public static synchronized void setAnalyticsUtils(AnalyticsUtils utils) {
        analyticsUtils = utils;
    }

    /** The helper set up by init. */
    public static synchronized NavigaHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NavigaHelper.init was not called");
        }
        return instance;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /** Whether the reader's entitlement removes ads. */
    public boolean isAdFree() {
        return prefs.getBoolean(KEY_AD_FREE, false);
    }

    public void removeAdFree() {
        prefs.edit().putBoolean(KEY_AD_FREE, false).apply();
    }

    /**
     * Rechecks the user's entitlement when the last check is a day old or more: an all-access user
     * with a premium subscription is ad-free.
     */
    public void oneDayEntitlementCheck(User user) {
        long now = System.currentTimeMillis();
        // A stored time of 0, meaning never checked, makes the first call run. A check 23 hours
        // ago returns early; one 25 hours ago rechecks. A null user returns without touching the
        // timestamp.
        if (user == null || now - prefs.getLong(KEY_LAST_CHECK, 0) < TimeUnit.DAYS.toMillis(1)) {
            return;
        }
        checkEntitler(user);
        // The timestamp is written after the check, and only when the check ran.
        prefs.edit().putLong(KEY_LAST_CHECK, now).apply();
    }

    /** Sets the ad-free entitlement from the user's access level and subscription. */
    public void checkEntitler(User user) {
        // Three things must all hold: a non-null user, an access level equal to User.ACCESS_ALL (a
        // null level fails), and a premium user in PaywallHelper. Anything else stores false.
        boolean adFree = user != null && User.ACCESS_ALL.equals(user.getAccessLevel())
                && PaywallHelper.getInstance().isPremiumUser();
        prefs.edit().putBoolean(KEY_AD_FREE, adFree).apply();
    }

    /** Sets the ad-free entitlement for the user who just signed in. */
    public void checkEntitler(CommonUser signedIn) {
        checkEntitler(DataHelper.getLoggedInUser());
    }

    /**
     * Creates the subscription of a store purchase (its receipt, the purchase's JSON) on the
     * account with this id: the paywall API verifies it, and the account is then linked to it.
     */
    public void navigaCreateSubscription(String userId, String receipt) {
        IAPIManager api = PaywallHelper.getInstance().getAPIManager();
        // A missing API manager, user id or receipt returns with no request and no callback.
        if (api == null || userId == null || receipt == null) {
            return;
        }
        String token;
        String sku;
        try {
            JSONObject json = new JSONObject(receipt);
            // getString throws when purchaseToken is missing, which ends in the catch; optString
            // gives "" for a missing productId, so only the token is required.
            token = json.getString("purchaseToken");
            sku = json.optString("productId");
        } catch (JSONException e) {
            Log.w("NavigaHelper", "receipt not readable", e);
            return;
        }
        // The offer id is null when the config or its paywall section is absent.
        String offer = appConfig != null && appConfig.getPaywall() != null ? appConfig.getPaywall().getReceiptOfferId() : null;
        api.verifyUserSubscription(token, "android", offer, sku, new IResponseListener() {
            @Override
            public void onSuccess(IDefaultAPIResponse response) {
                DataHelper.setUserLinked(true);
                checkEntitler(DataHelper.getLoggedInUser());
                if (analyticsUtils != null) {
                    analyticsUtils.trackEvent("Subscription", "subscription_created");
                }
            }

            @Override
            public void onFailure(String error) {
                // A failure is only logged; the ad-free flag and the link state stay as they were.
                Log.w("NavigaHelper", "subscription of " + userId + " not created: " + error);
            }
        });
    }

    /** What to do once the login's entitlement check is done. */
    public abstract static class LoginFlow {
        public abstract void runLoginFlow();
    }
}
