/*
 * Hands template pages to Android's PrintManager in one of two ways. It either loads the given
 * HTML into a fresh WebView that is never attached and prints it in onPageFinished, or it prints
 * an existing WebView directly. Both paths end in printWebView, which always calls onDone.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.app.Activity
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Prints template pages through the system print service: a page's rendered HTML (laid out again
 * in a web view of its own, so the page shown is not disturbed) or a web view as it is.
 */
object PrintHelper {

    /**
     * Loads the HTML (relative links resolved against rootUrl) into a new web view and prints it
     * once loaded; onDone runs when the job is handed over or fails. Multi-column pages print their
     * page web view's current layout instead. Gives the web view used, which the caller keeps alive
     * until printing is done.
     */
    fun printHtml(activity: Activity, html: String, rootUrl: String?, rootView: View?, pageWebView: WebView?, multiColumn: Boolean, onDone: () -> Unit): WebView? {
        // A multi-column request without a page web view falls through to the fresh web view path.
        if (multiColumn && pageWebView != null) {
            printWebView(pageWebView, activity, onDone)
            return pageWebView
        }
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                printWebView(view, activity, onDone)
            }
        }
        // Printing starts only once this load finishes, and the history URL is null.
        webView.loadDataWithBaseURL(rootUrl, html, "text/html", "UTF-8", null)
        return webView
    }

    /** Prints what the web view shows; onDone runs when the job is handed over or fails. */
    fun printWebView(webView: WebView?, activity: Activity, onDone: () -> Unit) {
        try {
            // A missing print service or a null web view prints nothing, yet onDone still runs.
            val printManager = activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            if (webView != null && printManager != null) {
                // The job name is the activity title, or the package name when the title is null.
                val jobName = activity.title?.toString() ?: activity.packageName
                // No print attributes are preset.
                printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
            }
        } catch (t: Throwable) {
            // Any Throwable, including one from the print call, is reported rather than thrown.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, PrintHelper::class.java.simpleName, t))
        } finally {
            // onDone runs on every path, right after the job is handed to the print manager, not
            // when printing ends.
            onDone()
        }
    }
}
