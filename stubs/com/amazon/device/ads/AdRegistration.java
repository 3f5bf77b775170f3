// Stand-in for Amazon Publisher Services (com.amazon.device.ads.AdRegistration). No ad server is
// reachable: registration is kept, but no request ever fills (see DTBAdRequest).
package com.amazon.device.ads;

import android.content.Context;

/** Registers the app with the ad service and holds its global switches. */
public final class AdRegistration {

    /** Whether ad requests may send the device location. */
    public static boolean useGeoLocation;

    private static final AdRegistration INSTANCE = new AdRegistration();
    private static String appKey;
    private static boolean loggingEnabled;
    private static boolean testMode;

    private AdRegistration() {
    }

    /** Registers the app under its key and returns the registration. */
    public static AdRegistration getInstance(Context context, String key) {
        // Only the key is kept and the context is ignored, unlike the APS SDK, which sets itself
        // up from the context.
        appKey = key;
        return INSTANCE;
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void enableTesting(boolean enabled) {
        testMode = enabled;
    }

    static boolean isInitialized() {
        return appKey != null;
    }

    static boolean isTestMode() {
        return testMode;
    }

    static boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
