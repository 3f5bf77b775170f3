/*
 * Checks connectivity through ConnectivityManager's active network; isConnected,
 * isNetworkConnected and isOnline are aliases that give the same answer.
 */
package com.evrerel.android.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Answers whether the device has a network connection, from the connectivity service.
 */
public class ReachabilityUtil {

    /** True when there is an active network that reaches the internet. */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing service gives false instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetwork needs API 23 and the ACCESS_NETWORK_STATE permission; it returns null
        // when no network is up.
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        // The INTERNET capability means the network claims internet access, not that access was
        // validated, so a captive-portal Wi-Fi can still count as available.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }
}
