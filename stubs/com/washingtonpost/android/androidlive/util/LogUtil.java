// Stand-in for the maker's live-update library (com.washingtonpost.android.androidlive.util.LogUtil).
package com.washingtonpost.android.androidlive.util;

import android.util.Log;

/** The live library's logging, which the app can switch off. */
public final class LogUtil {

    public static boolean enabled = true;

    private LogUtil() {
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
