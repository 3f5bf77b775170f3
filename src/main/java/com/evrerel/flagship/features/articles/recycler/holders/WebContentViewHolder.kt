/*
 * Shows one embedded web item of an article inside a list row, and picks how to load it from the
 * model's type string. bind loads into the row's own WebView, while rebind first moves a WebView
 * handed in by the caller into this row's container, stores it in the webView field and then
 * loads. recycle acts on whichever WebView that field holds at the time. Every load path calls
 * configureWebView first and then either loads markup with a base URL, loads inline HTML data, or
 * loads the content as a plain URL. Generic content is split further by what its URL contains.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.brivolix.utils.SharedUtils
import com.sollario.reader_sdk.activity.ActionRunnable
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.android.commons.actions.ArticleActions
import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper

class WebContentViewHolder(view: View) : ArticleContentViewHolder(view) {

    private val logTag = "WebContentViewHolder"

    /**
     * Declared var because rebind swaps in the WebView it receives, so later recycle calls pause
     * that replacement rather than the inflated view.
     */
    var webView = view.findViewById<WebView>(R.id.web_view)
    private val webViewContainer: ConstraintLayout =
        view.findViewById<ConstraintLayout>(R.id.web_view_container)

    private val facebookProvider = "facebook"
    private val twitterProvider = "twitter"
    private val electionsProvider = "elections"
    private val genericProvider = "generic"
    /**
     * Only rebind matches this type; bind has no branch for it, so bind sends it to
     * loadGenericEmbed through else.
     */
    private val genericWebviewProvider = "generic/webview"
    private val facebookBaseUrl = "https://www.facebook.com"
    private val twitterBaseUrl = "https://x.com/"
    private val datawrapperProvider = "datawrapper"
    private val floUriMarker = "flo.uri"
    private val documentCloudHost = "embed.documentcloud"
    /**
     * This is matched with startsWith, so a SoundCloud link with another scheme or host prefix
     * takes the direct-load path instead of the sized iframe.
     */
    private val soundcloudHost = "https://w.soundcloud.com"

    /**
     * Given in dp and multiplied by screen density before use; for example, at density 2.0 the
     * WebView becomes 332 px tall.
     */
    private val soundcloudEmbedHeight = 166
    private val mobileEmbedHeightParam = "mobile_embed_height"
    /**
     * Used in dp only when parsing the generic/webview URL throws; a missing or non-numeric height
     * parameter falls back to 600 instead.
     */
    private val defaultEmbedHeight = 400

    private val heightJs = """
    (function() {
        var height = document.body.scrollHeight;
        var devicePixelRatio = window.devicePixelRatio;
        return height * devicePixelRatio;
    })();
""".trimIndent()
    private val encoding = "UTF-8"
    private val mimeType = "text/html"

    /**
     * Passing false leaves any client the WebView already has, so on a reused WebView a client set
     * by an earlier load stays in place.
     */
    fun configureWebView(webView: WebView, allowWebClient: Boolean) {
        webView.settings.apply {
            this.javaScriptEnabled = true
        }
        webView.webChromeClient = WebChromeClient()
        if (allowWebClient) {
            webView.webViewClient = WebViewClient()
        }
        webView.setOnTouchListener(ActionRunnable(1))
    }

    override fun bind(model: Any, position: Int, helper: RecyclerAdapterHelper) {
        // This is assigned before the cast, so a model that is not an EmbedModel leaves it set and
        // then throws ClassCastException.
        textBlockInfo = model

        val embedModel = model as EmbedModel // Cast if needed

        // Store content (url or script) in tag
        webView.tag = embedModel.content

        when (embedModel.type) {

            facebookProvider -> loadFacebookEmbed(embedModel, webView)

            twitterProvider -> {
                configureWebView(webView, false)
                val embedScript: String = "<center>" + embedModel.content + "</center>"
                // The base URL gives the inline markup an https origin, so its scripts and
                // relative links resolve against that site instead of a data origin.
                webView.loadDataWithBaseURL(
                    twitterBaseUrl,
                    embedScript,
                    mimeType,
                    encoding,
                    null
                )
            }

            electionsProvider -> loadIframeEmbed(embedModel, webView)

            else -> loadGenericEmbed(embedModel, webView)
        }
    }

    override fun rebind(model: Any, helper: RecyclerAdapterHelper, webView: WebView) {
        textBlockInfo = model

        val embedModel = model as EmbedModel // Cast if needed

        // Detach the WebView from its previous parent before adding it here
        (webView.getParent() as? ViewGroup)?.removeAllViews()
        // addView throws if the view still has a parent, so both the old parent and this container
        // are emptied first, leaving the WebView as the container's only child.
        webViewContainer.removeAllViews()
        webViewContainer.addView(webView)

        // Done before loading so that recycle and later calls on this holder reach the WebView
        // that is now on screen.
        this.webView = webView
        when (embedModel.type) {

            facebookProvider -> loadFacebookEmbed(embedModel, webView)

            twitterProvider -> {
                configureWebView(webView, false)
                val embedScript = "<center>" + embedModel.content + "</center>"

                webView.loadDataWithBaseURL(
                    twitterBaseUrl,
                    embedScript,
                    mimeType,
                    encoding,
                    null
                )
            }

            electionsProvider -> loadIframeEmbed(embedModel, webView)

            genericProvider -> loadGenericEmbed(embedModel, webView)

            genericWebviewProvider -> {
                try {
                    val mobileEmbedHeightParam = mobileEmbedHeightParam

                    // 1. Parse with Uri
                    val uri = Uri.parse(embedModel.content)
                    // Returns the decoded first value for the key, or null when the key is absent.
                    val heightStr = uri.getQueryParameter(mobileEmbedHeightParam)

                    // 2. Extract Height or default to 600
                    val height = heightStr?.toIntOrNull() ?: 600

                    // 3. Build cleaned URL
                    val cleanedUrl = uri.buildUpon()
                        .clearQuery()
                        .apply {
                            // Keys are walked in order of first appearance and all values of a key
                            // are appended together, so a query of
                            // a=1&mobile_embed_height=350&b=2&a=3 yields a height of 350 and the
                            // query a=1&a=3&b=2.
                            uri.queryParameterNames.filter { it != mobileEmbedHeightParam }
                                .forEach { key ->
                                    uri.getQueryParameters(key).forEach { value ->
                                        appendQueryParameter(key, value)
                                    }
                                }
                        }
                        .build()
                        .toString()

                    loadSizedUrl(webView, height, cleanedUrl)
                } catch (e: Exception) {
                    Log.e(logTag, e.stackTraceToString())
                    // Any parse failure loads the untouched content at 400 dp.
                    loadSizedUrl(webView, defaultEmbedHeight, embedModel.content)
                }
            }


            else -> loadGenericEmbed(embedModel, webView)
        }
    }

    /**
     * Loading a blank page replaces the previous embed, so it does not keep playing or running
     * scripts while the row is off screen.
     */
    override fun recycle() {
        webView.onPause()
        webView.loadUrl("about:blank")
    }

    /**
     * This bit only really applies to Elections embeds
     */
    private fun loadIframeEmbed(embedModel: EmbedModel, webView: WebView) {

        // The later call with false does not remove this client, so both branches end with a plain
        // WebViewClient.
        configureWebView(webView, true)

        if (embedModel.content.contains(floUriMarker)) {

            configureWebView(webView, false)
            val embedScript = """
                <iframe src="${embedModel.content}" width="100%%" height="600px" allowfullscreen="yes" scrolling="yes" class="iframe"></iframe>
                """.trimIndent().trim()
            // The iframe's src is the content itself; no base URL is given, so the markup has no
            // site origin.
            webView.loadData(embedScript, mimeType, encoding)
        } else {
            webView.loadUrl(embedModel.content)
        }
    }

    private fun loadFacebookEmbed(embedModel: EmbedModel, webView: WebView) {

        configureWebView(webView, false)

        // The center tag sits outside the html element, and the style forces the embed widgets to
        // full width inside a body that holds the raw embed content.
        val embedScript = "<center>" + """
        <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1">
            <style>
              /* Force Facebook embed elements to use full width */
              .fb-post, .fb_iframe_widget, .fb_iframe_widget span, .fb_iframe_widget span iframe {
                width: 100% !important;
              }
            </style>
          </head>
          <body style="margin:15; padding:0;">
            ${embedModel.content}
          </body>
        </html>
        """ + "</center>"
        webView.loadDataWithBaseURL(
            facebookBaseUrl,
            embedScript,
            mimeType,
            encoding,
            null
        )
    }

    /**
     * Sets a fixed height and then loads the URL; for example, 600 dp at density 2.75 becomes 1650
     * px. Any exception is logged and swallowed, which leaves the page unloaded.
     */
    private fun loadSizedUrl(webView: WebView, height: Int, url: String) {
        try {

            configureWebView(webView, true)

            // Convert dp to px based on screen density
            val density = itemView.context.resources.displayMetrics.density
            val heightInPx = (height * density).toInt()

            val layoutParams = webView.layoutParams
            layoutParams.height = heightInPx
            // Without a new layout pass, the changed height would not take effect on a view that
            // is already measured.
            webView.requestLayout()

            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.loadUrl(url)
        } catch (e: Exception) {
            Log.e(logTag, e.stackTraceToString())
        }
    }

    /**
     * The checks run in order, and the first match returns: valid article links containing /embed,
     * datawrapper, DocumentCloud, any URL not starting with the SoundCloud host, and finally the
     * SoundCloud player.
     */
    private fun loadGenericEmbed(embedModel: EmbedModel, webView: WebView) {

        webView.getSettings().domStorageEnabled = true
        // Article URL of the hosting screen, if it provides one
        val articleUrlString =
            if (this.itemView.context is ArticleActions) (this.itemView.context as ArticleActions).cleanArticleUrl() else ""

        if ((embedModel.content != null)
            && SharedUtils.isArticleUrlValid(
                embedModel.content,
                articleUrlString
            )
        ) {
            // A valid URL without /embed does not return here and continues to the checks below.
            if (embedModel.content.contains("/embed")) {

                configureWebView(webView, true)
                webView.getSettings().domStorageEnabled = true

                // Add margin to left and right
                val margin =
                    this.itemView.context.resources.getDimensionPixelSize(R.dimen.native_article_side_padding)

                // Only the left and right padding change, and nothing resets it, so the container
                // keeps this padding for later binds of this holder.
                this@WebContentViewHolder.webViewContainer.setPadding(margin, this.webViewContainer.paddingTop, margin, this.webViewContainer.paddingBottom)

                // Must come after configureWebView, since that call with true would overwrite this
                // client with a plain WebViewClient.
                webView.webViewClient = ArticleCardEmbedWebViewClient(this@WebContentViewHolder)
                webView.loadUrl(embedModel.content)

                return
            }
        }

        var newWebviewUrl = embedModel.content
        // Handle datawrapper embeds
        if (newWebviewUrl.contains(datawrapperProvider)) {

            configureWebView(webView, true)

            configureWebView(webView, true)

            // Set after configuring for the same reason as the article branch: a later
            // configureWebView(true) would replace it.
            webView.webViewClient = EmbedWebViewClient(webView, this@WebContentViewHolder)
            webView.loadUrl(embedModel.content)
            return

        }
        // @NOTE - Experimental handling for additional scrolling webview to Documentcloud embeds
        if (newWebviewUrl.contains(documentCloudHost)) {

            configureWebView(webView, true)
            try {
                configureWebView(webView, true)
                val embedScript =
                    """
                <div style="left: 0; width: 100%; height: 50%; position: relative; padding-bottom: 77.25%; padding-top: 80px;" scrolling="yes">
                    <iframe src="${embedModel.content}" style="top: 0; left: 0; width: 100%; height: 100%; position: absolute; border: 0;" allowfullscreen; scrolling="yes"></iframe>
                </div>
            """.trimIndent()
                // No base URL is given, so the wrapper page has a data origin and only the iframe
                // loads the remote content.
                webView.loadData(embedScript, mimeType, encoding);
            } catch (e: Exception) {
                Log.e(logTag, e.stackTraceToString())
            }
            return
        }

        // Anything other than a Soundcloud embed loads directly
        if (!embedModel.content.startsWith(soundcloudHost)) {
            configureWebView(webView, false)
            webView.loadUrl(embedModel.content)
            return
        }
        // @NOTE - special handling for soundcloud embeds

        configureWebView(webView, true)
        try {
            configureWebView(webView, true)

            // Convert dp to px based on screen density
            val density = itemView.context.resources.displayMetrics.density
            // The iframe fills 100% of this height, so the WebView's height alone decides the
            // player's size.
            val heightPx = (soundcloudEmbedHeight * density).toInt()

            val layoutParams = webView.layoutParams
            layoutParams.height = heightPx
            webView.requestLayout()

            // Wrap URL in HTML with viewport meta for responsive iframe
            val wrappedHtml = """
                <!DOCTYPE html>
                <html>
                <head>
                    <meta name="viewport" content="width=device-width, initial-scale=1.0">
                    <style>body { margin: 0; padding: 0; background-color: transparent; }</style>
                </head>
                <body>
                    <iframe width="100%" height="100%" scrolling="no" frameborder="no"
                        allow="autoplay" src="${embedModel.content}">
                    </iframe>
                </body>
                </html>
            """.trimIndent()

            // The SoundCloud base URL gives the wrapper page an https origin for the iframe it
            // loads.
            webView.loadDataWithBaseURL("https://soundcloud.com", wrappedHtml, "text/html", "UTF-8", null)
        } catch (e: Exception) {
            Log.e(logTag, e.stackTraceToString())
        }
    }

    companion object {
        const val zero: Int = 0
    }
}
