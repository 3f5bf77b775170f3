// Stand-in for the video player SDK (com.quadator.connatixplayersdk.internal.managers.ConnectionTypeManager).
package com.quadator.connatixplayersdk.internal.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Tells the player what network the device is on. */
class ConnectionTypeManager(val context: Context) {
    /** 0 none, 1 Wi-Fi or Ethernet, 2 cellular. */
    fun connectionType(): Int {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return 0
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 1
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            else -> 0
        }
    }
}
