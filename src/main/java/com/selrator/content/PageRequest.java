/*
 * Volley GET request for a section front, built by VolleyPageFactory.getPage. The body is decoded
 * as UTF-8 whatever the response's charset. The cache headers parsed from the response decide how
 * long the cached copy counts as fresh, and the text goes to the listener.
 */
package com.selrator.content;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.washingtonpost.android.volley.Request;
import com.washingtonpost.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * Request of one section front's JSON.
 */
class PageRequest extends Request<String> {
    private final Response.Listener<String> listener;

    PageRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        return com.android.volley.Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
