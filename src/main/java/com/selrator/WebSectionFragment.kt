/*
 * Shows a section as a web page. onCreateView inflates the layout, configures the WebView with
 * JavaScript and DOM storage on, and loads the ARG_URL argument tagged with the app's version.
 * WebSectionChromeClient drives the progress bar and stops the pull-to-refresh spinner, whose
 * refresh reloads the page. The three view fields are lateinit and set only in onCreateView, so
 * reading them earlier throws.
 */
package com.selrator

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.sections.BaseSectionFragment
import com.evrerel.flagship.features.sections.model.Tracking

class WebSectionFragment : BaseSectionFragment() {
    override fun getSectionUrl(): String? = null

    override fun getTracking(): Tracking? = null

    override fun onDataLoaded() {
    }

    /**
     * Adds a tag to the WebView's user agent and, as the webview query parameter, to the URL; with
     * versionName X the tag is trb-wv-android-vX, and /section becomes
     * /section?webview=trb-wv-android-vX. With no context or package info the tag stays
     * trb-wv-android-v.
     */
    private fun appendWebViewParam(inputUrl: String): String {
        val userAgent = webView.getSettings().userAgentString
        var versionName = "trb-wv-android-v"
        if (context != null) {
            try {
                val packageInfo = context!!.packageManager.getPackageInfo(context!!.packageName, 0)
                versionName += packageInfo.versionName
            } catch (ex: PackageManager.NameNotFoundException) {
                Log.d("WebView", "Unable to append versionName in UserAgent")
            }
        }
        webView.getSettings().setUserAgentString("$userAgent $versionName")

        return with(Uri.parse(inputUrl).buildUpon()) {
            appendQueryParameter("webview", versionName)
            build().toString()
        }
    }

    /**
     * Missing arguments or name give an empty string.
     */
    override fun getSectionName(): String = arguments?.getString(ARG_NAME) ?: ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_web_section, container, false)
        progressBar = rootView.findViewById(R.id.progressBar)
        progressBar.progress = 0
        swipeRefreshLayout = rootView.findViewById(R.id.pullToRefreshView)
        swipeRefreshLayout.setOnRefreshListener { webView.reload() }
        webView = rootView.findViewById(R.id.web_view)
        webView.webChromeClient = WebSectionChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        appendWebViewParam(arguments?.getString(ARG_URL) ?: "")?.let {
            webView.loadUrl(appendWebViewParam(arguments?.getString(ARG_URL) ?: ""))
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The WebView is destroyed after the view hierarchy is torn down, and the field keeps
        // pointing at it until the next onCreateView.
        webView.destroy()
    }

    lateinit var webView: WebView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var progressBar: ProgressBar

    inner class WebSectionChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progressBar.progress = newProgress
            // Below 100 the bar is shown; at 100 it is hidden and the refresh spinner stops, so 40
            // shows the bar at 40 and 100 hides it.
            progressBar.setVisibility(if (newProgress < 100) View.VISIBLE else View.GONE)
            if (newProgress == 100)
                swipeRefreshLayout.isRefreshing = false
        }
    }

    companion object {
        const val ARG_URL = "ARG_URL"
        const val ARG_NAME = "ARG_NAME"
    }
}
