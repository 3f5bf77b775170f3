// Stand-in for the Outbrain SDK (com.outbrain.OBSDK.Outbrain). No recommendation server is reachable;
// it keeps the registration and fetches nothing.
package com.outbrain.OBSDK;

import android.content.Context;

/** Registration of the app with its partner key, and the test-mode switch. */
public final class Outbrain {
    private static String partnerKey;
    private static boolean testMode;

    private Outbrain() {
    }

    /**
     * The context is ignored here; the real SDK initializes itself with it.
     */
    public static void register(Context context, String key) {
        partnerKey = key;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }
}
