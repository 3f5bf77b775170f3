package com.evrerel.flagship.features.sections

/** Host that shows its own message when content can't be loaded for lack of a connection. */
interface ConnectivityActivity {
    fun showConnectivityError()
}
