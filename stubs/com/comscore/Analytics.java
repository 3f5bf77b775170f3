// Stand-in for comScore's analytics (com.comscore.Analytics of com.comscore:android-analytics).
// The served library keeps its configuration and measurements in a native library that only loads
// on Android, so on the JVM host its configuration lookups find nothing. Here the configuration is
// kept in memory and nothing is measured or sent.
package com.comscore;

import android.content.Context;

/** The app's comScore analytics: its configuration; starting and foreground changes measure nothing. */
public final class Analytics {
    private static final Configuration configuration = new Configuration();

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /** Starts measuring with the clients added so far (nothing is measured on this host). */
    public static void start(Context context) {
    }

    public static void notifyEnterForeground() {
    }

    public static void notifyExitForeground() {
    }
}
