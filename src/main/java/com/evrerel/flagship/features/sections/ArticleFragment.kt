/*
 * A fragment whose whole view is a WebView loading the URL in its arguments. The companion builds
 * those arguments, storing URL, title, tapped item and, for ArticleLaunchData, its index. Only
 * URL_KEY is read here.
 */
package com.evrerel.flagship.features.sections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Shows one article page (a breaking story, a live blog, a web link tapped on a front) by its URL
 * in a web view.
 */
class ArticleFragment : Fragment() {

    val url: String?
        get() = arguments?.getString(URL_KEY)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.webViewClient = WebViewClient()
        // With no URL the WebView stays blank.
        url?.let { webView.loadUrl(it) }
        return webView
    }

    companion object {
        const val URL_KEY = "ArticleFragment.url"
        const val TITLE_KEY = "ArticleFragment.title"
        const val ITEM_KEY = "ArticleFragment.item"
        const val INDEX_KEY = "ArticleFragment.index"

        @JvmStatic
        fun createArgs(launchData: ArticleLaunchData): Bundle = createArgs(launchData.url, null, launchData.item).apply {
            putInt(INDEX_KEY, launchData.index)
        }

        @JvmStatic
        fun createArgs(url: String?, title: String?, item: Serializable?): Bundle = Bundle().apply {
            putString(URL_KEY, url)
            putString(TITLE_KEY, title)
            putSerializable(ITEM_KEY, item)
        }
    }
}
