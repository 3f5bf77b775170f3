/*
 * After each page load, asks the page for its body's scroll height through JavaScript. It then
 * sets the web view's layout height to that height, converted from CSS pixels to device pixels.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Fits an embed's web view to its page: once the page has loaded, the view takes the page's height
 * (which the page reports in CSS pixels).
 */
public class EmbedWebViewClient extends WebViewClient {
    private static final String HEIGHT_JS = "(function() { return document.body.scrollHeight; })();";

    protected final WebContentViewHolder holder;

    public EmbedWebViewClient(WebView webView, WebContentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        // The result comes back as a string. A missing or non-numeric value makes parseFloat
        // throw, and fitHeight ignores the exception.
        view.evaluateJavascript(HEIGHT_JS, value -> fitHeight(view, value));
    }

    static void fitHeight(WebView view, String cssHeight) {
        try {
            float height = Float.parseFloat(cssHeight);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && height > 0) {
                // For example, 500 CSS pixels at density 2.5 rounds to 1250 device pixels. A
                // height of zero or less, or a view without layout params, leaves the size
                // unchanged.
                params.height = Math.round(height * view.getResources().getDisplayMetrics().density);
                view.setLayoutParams(params);
            }
        } catch (NumberFormatException | NullPointerException e) {
            // the page gave no height; the view keeps its own
        }
    }
}
