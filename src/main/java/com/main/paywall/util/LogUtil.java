/*
 * Forwards debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.main.paywall.util;

import android.util.Log;

/**
 * Logging of the paywall's billing steps.
 */
public class LogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
