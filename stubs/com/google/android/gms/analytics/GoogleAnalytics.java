// Stand-in for play-services-analytics (com.google.android.gms.analytics.GoogleAnalytics), which is not
// served here. Analytics has no server: nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

/** The app's analytics singleton. */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }
}
