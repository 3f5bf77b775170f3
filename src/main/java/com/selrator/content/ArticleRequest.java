/*
 * Volley GET request for one article's JSON. The body is always decoded as UTF-8 text, whatever
 * charset the server names, and is handed to the listener.
 */
package com.selrator.content;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.washingtonpost.android.volley.Request;
import com.washingtonpost.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * Request of one article's JSON. It is sent to the article service's URL but cached under the
 * article's own URL, so an article read (or synced) once opens offline by its URL.
 */
public class ArticleRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final String articleUrl;

    public ArticleRequest(Response.Listener<String> listener, Response.ErrorListener errorListener,
                          String requestUrl, String articleUrl) {
        super(Method.GET, requestUrl, errorListener);
        this.listener = listener;
        this.articleUrl = articleUrl;
    }

    @Override
    public String getCacheKey() {
        // Volley stores and looks up this request's cached response under the article URL, not
        // under the request URL. So the cached copy is found by the article's address, even though
        // the request goes to the service URL.
        return articleUrl;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        // The cache headers parsed from the response decide how long the cached copy counts as
        // fresh.
        return com.android.volley.Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
