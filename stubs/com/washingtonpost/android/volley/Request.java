// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.Request): a thin subclass of
// the real com.android.volley.Request. Its Priority is the real Request.Priority, inherited.
package com.washingtonpost.android.volley;

/** A request of the fork; queued on a {@link RequestQueue} like any Volley request. */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
