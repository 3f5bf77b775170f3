// Stand-in for com.sollario.reader_sdk.component.downloads2.request.BytesRequest of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.downloads2.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

/** A Volley request for the raw bytes of a URL. */
public class BytesRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public BytesRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    /** Hands the error to the request's error listener. */
    public static void deliverError(BytesRequest request, VolleyError error) {
        request.deliverError(error);
    }

    /** Cancels the request: nothing is delivered for it afterwards. */
    public static void cancel(BytesRequest request) {
        if (request != null) request.cancel();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        if (listener != null) listener.onResponse(response);
    }
}
