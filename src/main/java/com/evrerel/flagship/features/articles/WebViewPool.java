/*
 * Maps each embed item to one web view and keeps that view in webViews for as long as the pool
 * lives. obtainWebView makes a view the first time an item asks and returns the same view after
 * that.
 */
package com.evrerel.flagship.features.articles;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The web views of an article's embeds, one per embed, kept while the article is shown so that an
 * embed scrolled out and back in is not loaded again.
 */
public class WebViewPool {
    public final List<WebView> webViews = new ArrayList<>();
    /**
     * Identity keys: two embeds that are equal but distinct objects still get separate views, and
     * a shifted list keeps each embed's view.
     */
    private final Map<Object, WebView> byItem = new IdentityHashMap<>();
    private final Context context;

    public WebViewPool(Context context) {
        this.context = context;
    }

    /** The web view of the item at position, made on first request; null when none can be made. */
    public WebView obtainWebView(int position, List<?> items) {
        // An out-of-range position gives null, the same as a failed creation.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        Object item = items.get(position);
        WebView webView = byItem.get(item);
        // a web view that was released with the pool's list is not reused
        if (webView == null || !webViews.contains(webView)) {
            try {
                // Making a WebView can throw a RuntimeException when the system web view cannot
                // load. The item then gets null and is tried again on the next request.
                webView = new WebView(context);
            } catch (RuntimeException e) {
                Log.w("WebViewPool", "No web view available", e);
                return null;
            }
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            byItem.put(item, webView);
            webViews.add(webView);
        }
        return webView;
    }
}
