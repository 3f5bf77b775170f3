/*
 * Stores embed HTML per page id in a map of growing lists, where each entry's index equals its
 * position in the list. A stored entry can later be shown in a dialog that holds a web view with
 * JavaScript enabled. The companion's pattern finds the embeds, and the embedding manager feeds
 * its matches in through addEmbed.
 */
package com.sollario.timessdk.ui.component.embedding

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import java.util.regex.Pattern

/**
 * The embeds (iframes, social posts, scripts) found in the article texts of template pages, kept
 * per page so that a tap on an embed's placeholder can show it in a dialog.
 */
class TemplateEmbedHandler {

    /** One embed of a page: where it stood in the page's texts and its HTML. */
    data class EmbedData(val index: Int, val html: String)

    /** The embeds of each page, by page id, in the order they appear. */
    val pageEmbeds: MutableMap<String, MutableList<EmbedData>> = HashMap()

    val embedDataByPage: Map<String, List<EmbedData>>
        get() = pageEmbeds

    /**
     * A null or unknown page id gives 0.
     */
    fun getEmbedCount(pageId: String?): Int = pageEmbeds[pageId]?.size ?: 0

    /** Keeps the embed for the page and gives its index there. */
    fun addEmbed(pageId: String, html: String): Int {
        // The first embed of a page creates its list. The index is the list size before the add,
        // so a page's embeds are numbered 0, 1, 2 across all of that page's articles.
        val embeds = pageEmbeds.getOrPut(pageId) { ArrayList() }
        embeds.add(EmbedData(embeds.size, html))
        return embeds.size - 1
    }

    /** Shows the embed in a dialog; a tap around it closes the dialog, then onDismiss runs. */
    fun showEmbedDialog(context: Context, embedData: EmbedData, onDismiss: () -> Unit): Dialog {
        val dialog = Dialog(context)
        val container = FrameLayout(context)
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        // The embed HTML is wrapped in a minimal document and loaded with no base URL.
        webView.loadDataWithBaseURL(null, "<html><body>" + embedData.html + "</body></html>", "text/html", "UTF-8", null)
        container.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        container.setOnClickListener { view ->
            if (view == container) dialog.dismiss()
        }
        dialog.setContentView(container)
        // The web view is destroyed on dismiss, however the dialog was closed, before the caller's
        // onDismiss runs.
        dialog.setOnDismissListener {
            webView.destroy()
            onDismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * In the pattern, \1 requires the closing tag to have the same name as the opening one, and
     * .*? stops at the first such closing tag. DOTALL lets a match span lines, and case is
     * ignored.
     */
    companion object {
        /** An embed in an article's HTML: an iframe, a blockquote (social post) or a script block. */
        @JvmField
        val EMBED_PATTERN: Pattern = Pattern.compile("<(iframe|blockquote|script)\\b[^>]*>.*?</\\1>", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
    }
}
