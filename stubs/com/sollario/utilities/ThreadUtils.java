// Stand-in for com.sollario.utilities.ThreadUtils of the e-newspaper reader engine (vendor library, not served).
package com.sollario.utilities;

import android.os.Looper;
import android.util.Log;

/** Thread checks for work that must stay off the main thread. */
public final class ThreadUtils {
    private ThreadUtils() {}

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Logs a warning when called on the main thread. */
    public static void verifyThread() {
        if (onMainThread()) Log.w("ThreadUtils", "called on the main thread", new Throwable());
    }

    /** Throws when called on the main thread. */
    public static void checkBackgroundThread() {
        if (onMainThread()) throw new IllegalStateException("must not run on the main thread");
    }
}
