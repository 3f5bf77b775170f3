/*
 * A Volley request whose result is a Cache.Entry rather than parsed content. Callers set the
 * public fields, such as priority, headers and listeners, before queuing. getHeaders adds the
 * bearer token and parseNetworkResponse builds the entry. deliverResponse and deliverError then
 * hand the result, with the request itself, to the listeners.
 */
package com.sollario.downloads.cache;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A download whose result is the response as a cache entry (its data and headers), to be stored by
 * the download queue. The listeners get the request back with the result.
 */
public class CacheEntryRequest extends Request<Cache.Entry> {

    /** Gets the request and its entry. */
    public interface Listener {
        void onResponse(CacheEntryRequest cacheRequest, Cache.Entry response);
    }

    /** Gets the request and its error. */
    public interface ErrorListener {
        void onErrorResponse(CacheEntryRequest cacheRequest, VolleyError error);
    }

    public String url;
    public Priority priority = Priority.NORMAL;
    public boolean forceDownload;
    public boolean cacheOnly;
    public String userTag;
    public String authToken;
    public Map<String, String> headers;
    public Listener listener;
    public ErrorListener errorListener;

    public CacheEntryRequest(int method, String url, ErrorListener errorListener) {
        // Volley's own error listener is null because deliverError is overridden to call
        // errorListener.
        super(method, url, null);
        this.url = url;
        this.errorListener = errorListener;
    }

    public CacheEntryRequest(String url, boolean forceDownload, String authToken, Listener listener, ErrorListener errorListener, int method) {
        this(method, url, errorListener);
        this.forceDownload = forceDownload;
        this.authToken = authToken;
        this.listener = listener;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /** The set headers, with the auth token as a bearer authorization when there is one. */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map is built on each call. The token is put after the set headers, so with
        // headers {"Authorization": "x"} and token "t" the request sends "Bearer t".
        Map<String, String> all = new HashMap<>();
        if (headers != null) all.putAll(headers);
        // A null or empty token adds no header.
        if (!TextUtils.isEmpty(authToken)) all.put("Authorization", "Bearer " + authToken);
        return all;
    }

    /**
     * The entry from the response's cache headers; a response that forbids caching, or any response
     * when the download is forced, still gives an entry (one that needs refreshing).
     */
    @Override
    protected Response<Cache.Entry> parseNetworkResponse(NetworkResponse response) {
        // A forced download skips the header parsing and always takes the fresh entry built below.
        Cache.Entry entry = forceDownload ? null : HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
            entry.allResponseHeaders = response.allHeaders;
            // The server date is the local clock at parse time, not the response's Date header.
            entry.serverDate = System.currentTimeMillis();
        }
        // The entry is both the result handed to deliverResponse and the cache entry of the
        // response.
        return Response.success(entry, entry);
    }

    @Override
    protected void deliverResponse(Cache.Entry response) {
        // With no listener the entry is dropped silently; the same holds for errors below.
        if (listener != null) listener.onResponse(this, response);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(this, error);
    }
}
