/*
 * Forwards to the commons ReachabilityUtil, named in full because both classes share the simple
 * name.
 */
package com.evrerel.adsinf.util;

import android.content.Context;

/**
 * Whether ads can be asked for: the device has a network that reaches the internet.
 */
public final class ReachabilityUtil {

    private ReachabilityUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.evrerel.android.commons.util.ReachabilityUtil.isNetworkAvailable(context);
    }
}
