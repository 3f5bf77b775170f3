/*
 * Sits between Volley and another HTTP stack. For a GET whose URL the resizer config rewrites, it
 * sends a copy of the request for the new URL through the wrapped stack; every other request goes
 * through unchanged. The caller's request object keeps its URL, cache key and parsing; only the
 * address on the wire changes.
 */
package com.selrator.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.Map;

/**
 * HTTP stack that fetches images at the size the {@link DefaultImageResizerConfig} picks and hands
 * every other request to the stack it wraps unchanged.
 */
public class ImageResizerProxy extends BaseHttpStack {

    private final BaseHttpStack stack;
    private final DefaultImageResizerConfig config;

    public ImageResizerProxy(BaseHttpStack stack, DefaultImageResizerConfig config) {
        this.stack = stack;
        this.config = config;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Only GETs are rewritten; requests with any other method never reach the config.
        String resized = request.getMethod() == Request.Method.GET ? config.getResizedUrl(request.getUrl()) : null;
        if (resized == null) {
            return stack.executeRequest(request, additionalHeaders);
        }
        // The wrapped stack sees only the new URL, and its raw response goes back to Volley as the
        // answer to the original request.
        return stack.executeRequest(new RedirectedRequest(request, resized), additionalHeaders);
    }

    /** The same GET request, sent to another URL. */
    private static class RedirectedRequest extends Request<Object> {
        private final Request<?> original;

        RedirectedRequest(Request<?> original, String url) {
            super(Method.GET, url, null);
            this.original = original;
            setRetryPolicy(original.getRetryPolicy());
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return original.getHeaders();
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            // The stack only executes requests and returns raw responses, so the proxy's own path
            // never calls this.
            throw new UnsupportedOperationException("only sent, never parsed");
        }

        @Override
        protected void deliverResponse(Object response) {
        }
    }
}
