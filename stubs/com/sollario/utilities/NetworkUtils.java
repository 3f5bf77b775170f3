// Stand-in for com.sollario.utilities.NetworkUtils of the e-newspaper reader engine (vendor library, not served).
package com.sollario.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** Connectivity checks on the active network; a null context counts as offline. */
public final class NetworkUtils {
    private NetworkUtils() {}

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        Network network = cm.getActiveNetwork();
        return network != null ? cm.getNetworkCapabilities(network) : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isConnected(Context context) { return isNetworkAvailable(context); }
    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }
    public static boolean isInternetActive(Context context) { return isNetworkAvailable(context); }
    public static boolean hasInternetAccess(Context context) { return isNetworkAvailable(context); }
    public static boolean isOnline(Context context) { return isNetworkAvailable(context); }
    public static boolean isNetworkUnavailable(Context context) { return !isNetworkAvailable(context); }
    public static boolean isOnWifi(Context context) { return isWifiConnected(context); }
    public static boolean isConnectedToWifi(Context context) { return isWifiConnected(context); }
}
