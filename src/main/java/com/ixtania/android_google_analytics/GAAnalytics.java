/*
 * Holds the Universal Analytics objects and the site code and tracker type as mutable statics;
 * AnalyticsUtils reads siteCode and gaType when it sets user properties.
 */
package com.ixtania.android_google_analytics;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The app's Universal Analytics set-up: the analytics instance and what every hit reports (the
 * site code and the tracker type).
 */
public class GAAnalytics {
    public static GoogleAnalytics googleAnalytics;
    public static GAAnalytics instance;
    public static String siteCode;
    public static String gaType;
}
