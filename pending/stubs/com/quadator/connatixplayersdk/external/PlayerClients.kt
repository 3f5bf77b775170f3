// Stand-in for the video player SDK's player-bound helpers (com.quadator.connatixplayersdk.external:
// the web view client, the network callback, the offline task and the config loader).
package com.quadator.connatixplayersdk.external

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.spreedinc.providers.talrotia.ladailynews.R

/** Keeps the player page in its web view; pages it opens (an ad's click-through) go to the browser. */
class AddWebViewClient(val player: ConnatixPlayer) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (!request.isForMainFrame) {
            return false
        }
        player.context.startActivity(Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}

/** When the network comes back, a config that was cached offline is set again (and so loaded). */
class NetworkCallbackListener(val player: ConnatixPlayer) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        Handler(Looper.getMainLooper()).post {
            player.cachedElementsConfig?.let {
                player.cachedElementsConfig = null
                player.setConfig(it)
            }
            player.cachedPlayspaceConfig?.let {
                player.cachedPlayspaceConfig = null
                player.setConfig(it)
            }
        }
    }
}

/**
 * Main-thread step of the player: kind 2 (an elements config) and 3 (a playspace config) were
 * cached offline, so the empty player page is hidden until the network is back.
 */
class PlayerTask(val player: ConnatixPlayer, val kind: Int) : Runnable {
    override fun run() {
        val config = if (kind == 2) "elements" else "playspace"
        Logger.log(LogLevel.INFO, "ConnatixPlayer", "offline: $config config waits for the network")
        player.playerWebView.visibility = View.INVISIBLE
    }
}

/**
 * Loads the player page for a config into the player's web view: the player script (the
 * connatix_player_script_url setting) with the config's token, customer id and advertising id.
 */
class LoadConfigTask private constructor(
    val player: ConnatixPlayer,
    val type: String,
    val token: String,
    val cid: String
) : Runnable {
    constructor(player: ConnatixPlayer, config: ElementsConfig) : this(player, "elements", config.token, config.cid)

    constructor(player: ConnatixPlayer, config: PlayspaceConfig) : this(player, "playspace", config.token, config.cid)

    override fun run() {
        val script = player.context.getString(R.string.connatix_player_script_url)
        val html = "<html><body><script>window.connatixConfig = {type: '$type', token: '$token', " +
            "cid: '$cid', advertisingId: '${player.advertisingId ?: ""}'};</script>" +
            "<script src=\"$script\"></script></body></html>"
        player.playerWebView.visibility = View.VISIBLE
        player.playerWebView.loadDataWithBaseURL(script, html, "text/html", "UTF-8", null)
    }
}
