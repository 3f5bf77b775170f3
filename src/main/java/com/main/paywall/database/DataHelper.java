package com.main.paywall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.main.paywall.database.model.User;
import com.main.paywall.model.Subscription;
import com.main.paywall.network.model.CommonUser;

/**
 * The paywall's database: the signed-in user (at most one) and the store subscription bought on
 * this device. {@link #init(Context)} opens it; before that there is no user and no subscription.
 */
public class DataHelper {

    private static final String DB_NAME = "paywall.db";
    private static final int DB_VERSION = 1;
    private static final String T_USER = "user";
    private static final String T_SUBSCRIPTION = "subscription";

    private static Helper helper;
    private static Context helperContext;
    private static Subscription cachedSubscription;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_USER + " (uuid TEXT, user_id TEXT, email TEXT, display_name TEXT,"
                    + " subscription_provider TEXT, access_level TEXT, signed_in_through TEXT, extra1 TEXT,"
                    + " linked INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + T_SUBSCRIPTION + " (sku TEXT, purchase_token TEXT, receipt TEXT,"
                    + " signature TEXT, auto_renewing INTEGER NOT NULL DEFAULT 0, purchase_time INTEGER NOT NULL DEFAULT 0,"
                    + " linked INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + T_USER);
            db.execSQL("DROP TABLE IF EXISTS " + T_SUBSCRIPTION);
            onCreate(db);
        }
    }

    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (helper == null || helperContext != appContext) {
            helperContext = appContext;
            helper = new Helper(appContext);
            readSubscriptionFromDB();
        }
    }

    public static synchronized boolean isInitialized() {
        return helper != null;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public static synchronized User getLoggedInUser() {
        if (helper == null) {
            return null;
        }
        try (Cursor c = helper.getReadableDatabase().query(T_USER, null, null, null, null, null, null, "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new User(
                    c.getString(c.getColumnIndexOrThrow("uuid")),
                    c.getString(c.getColumnIndexOrThrow("user_id")),
                    c.getString(c.getColumnIndexOrThrow("email")),
                    c.getString(c.getColumnIndexOrThrow("display_name")),
                    c.getString(c.getColumnIndexOrThrow("subscription_provider")),
                    c.getString(c.getColumnIndexOrThrow("access_level")),
                    c.getString(c.getColumnIndexOrThrow("signed_in_through")),
                    c.getString(c.getColumnIndexOrThrow("extra1")),
                    c.getInt(c.getColumnIndexOrThrow("linked")) != 0);
        }
    }

    /**
     * Stores the user the API signed in as the signed-in user, in place of any other. A user whose
     * account names a subscription provider has all access.
     *
     * @param signedInThrough how the user signed in, e.g. "EMAIL" or "AUTH0_WEBVIEW"
     */
    public static synchronized void setPaywallUser(CommonUser user, String signedInThrough) {
        if (helper == null || user == null) {
            return;
        }
        String displayName = user.getDisplayName();
        if (TextUtils.isEmpty(displayName)) {
            String first = user.getFirstName() != null ? user.getFirstName() : "";
            String last = user.getLastName() != null ? user.getLastName() : "";
            displayName = (first + " " + last).trim();
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = user.getEmail() != null ? user.getEmail() : "";
        }
        ContentValues values = new ContentValues();
        values.put("uuid", user.getGuid());
        values.put("user_id", !TextUtils.isEmpty(user.getGuid2()) ? user.getGuid2() : user.getGuid());
        values.put("email", user.getEmail());
        values.put("display_name", displayName);
        values.put("subscription_provider", user.getSubscriptionProvider());
        values.put("access_level", TextUtils.isEmpty(user.getSubscriptionProvider()) ? User.ACCESS_REGISTERED : User.ACCESS_ALL);
        values.put("signed_in_through", signedInThrough);
        values.put("linked", 0);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(T_USER, null, null);
            db.insert(T_USER, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Marks the signed-in user's account as linked (or not) to this device's subscription. */
    public static synchronized void setUserLinked(boolean linked) {
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("linked", linked ? 1 : 0);
        helper.getWritableDatabase().update(T_USER, values, null, null);
    }

    /** Signs the user out. */
    public static synchronized void deleteUsers() {
        if (helper != null) {
            helper.getWritableDatabase().delete(T_USER, null, null);
        }
    }

    /** Keeps a store subscription bought on this device, in place of the one kept before. */
    public static synchronized void saveSubscription(Subscription subscription) {
        if (helper == null || subscription == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("sku", subscription.getSku());
        values.put("purchase_token", subscription.getPurchaseToken());
        values.put("receipt", subscription.getReceiptInfo());
        values.put("signature", subscription.getSignature());
        values.put("auto_renewing", subscription.isAutoRenewing() ? 1 : 0);
        values.put("purchase_time", subscription.getPurchaseTime());
        values.put("linked", subscription.isLinked() ? 1 : 0);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(T_SUBSCRIPTION, null, null);
            db.insert(T_SUBSCRIPTION, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        cachedSubscription = subscription;
    }

    /** Reads the kept subscription into {@link #getCachedSubscription()} (null when there is none). */
    public static synchronized void readSubscriptionFromDB() {
        cachedSubscription = null;
        if (helper == null) {
            return;
        }
        try (Cursor c = helper.getReadableDatabase().query(T_SUBSCRIPTION, null, null, null, null, null, null, "1")) {
            if (c.moveToFirst()) {
                cachedSubscription = new Subscription(
                        c.getString(c.getColumnIndexOrThrow("sku")),
                        c.getString(c.getColumnIndexOrThrow("purchase_token")),
                        c.getString(c.getColumnIndexOrThrow("receipt")),
                        c.getString(c.getColumnIndexOrThrow("signature")),
                        c.getInt(c.getColumnIndexOrThrow("auto_renewing")) != 0,
                        c.getLong(c.getColumnIndexOrThrow("purchase_time")),
                        c.getInt(c.getColumnIndexOrThrow("linked")) != 0);
            }
        }
    }

    /** Forgets the kept subscription. */
    public static synchronized void cleanupSubscriptionInDB() {
        if (helper != null) {
            helper.getWritableDatabase().delete(T_SUBSCRIPTION, null, null);
        }
        cachedSubscription = null;
    }

    public static synchronized Subscription getCachedSubscription() {
        return cachedSubscription;
    }
}
