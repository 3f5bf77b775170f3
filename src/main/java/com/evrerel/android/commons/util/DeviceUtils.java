/*
 * Gives a device id that stays stable: the system setting when it has one, otherwise a generated
 * value kept in the app's own preferences.
 */
package com.evrerel.android.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts the app reports (e.g. the id shown in settings and logged with crashes).
 */
public class DeviceUtils {

    private static final String PREFS = "DeviceUtils";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device's Android id; where there is none, an id made once for this install and kept.
     */
    public static String getDeviceId(Context context) {
        // The stored id is used only when ANDROID_ID is null or empty, so the result changes if
        // ANDROID_ID later becomes available.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        // The first call without an Android id makes a random UUID; apply writes to disk in the
        // background, but later calls already read the new value from memory.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
