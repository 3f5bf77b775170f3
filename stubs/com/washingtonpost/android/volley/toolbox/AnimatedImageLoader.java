// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.toolbox.AnimatedImageLoader):
// loads still images (Bitmap) and animated GIFs (Movie) through the real Volley request queue.
package com.washingtonpost.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.washingtonpost.android.volley.Request;
import com.washingtonpost.android.volley.Response;

/**
 * Image loader whose results are a {@link Bitmap}, or a {@link Movie} for GIF data. Bitmaps go
 * through the {@link ImageCache}; the request queue's cache keeps the downloaded bytes.
 */
public class AnimatedImageLoader extends ImageLoader {

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;

    public AnimatedImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        super(requestQueue, imageCache);
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    /**
     * Loads url, scaled down to fit maxWidth x maxHeight (0 = no limit). The listener is called at
     * once with the container (result null unless the bitmap is cached), then with the result or
     * the error.
     */
    public AnimatedImageContainer get(final String url, final AnimatedImageListener listener,
                                      int maxWidth, int maxHeight, final com.android.volley.Request.Priority priority) {
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + url;
        Bitmap cached = imageCache.getBitmap(cacheKey);
        if (cached != null) {
            AnimatedImageContainer container = new AnimatedImageContainer(cached, url, null);
            listener.onResponse(container, true);
            return container;
        }
        final AnimatedImageContainer container = new AnimatedImageContainer(null, url, null);
        container.request = new AnimatedImageRequest(url, maxWidth, maxHeight, priority,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object result) {
                        if (result instanceof Bitmap) {
                            imageCache.putBitmap(cacheKey, (Bitmap) result);
                        }
                        container.result = result;
                        listener.onResponse(container, false);
                    }
                }, listener);
        listener.onResponse(container, true);
        requestQueue.add(container.request);
        return container;
    }

    /** The result of one load and the handle to cancel it. */
    public static class AnimatedImageContainer {
        Object result;
        final String requestUrl;
        com.android.volley.Request<?> request;

        AnimatedImageContainer(Object result, String requestUrl, com.android.volley.Request<?> request) {
            this.result = result;
            this.requestUrl = requestUrl;
            this.request = request;
        }

        /** The loaded Bitmap or Movie, or null while loading. */
        public Object getResult() {
            return result;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /** Cancels the load; the listener is not called afterwards. */
        public void cancelRequest() {
            if (request != null) {
                request.cancel();
            }
        }
    }

    /** Receives the container of a load (isImmediate when called from get itself), or an error. */
    public interface AnimatedImageListener extends Response.ErrorListener {
        void onResponse(AnimatedImageContainer container, boolean isImmediate);
    }

    /** Decodes a GIF into a Movie and anything else into a Bitmap no larger than asked. */
    static class AnimatedImageRequest extends Request<Object> {
        private final int maxWidth;
        private final int maxHeight;
        private final com.android.volley.Request.Priority priority;
        private final Response.Listener<Object> listener;

        AnimatedImageRequest(String url, int maxWidth, int maxHeight, com.android.volley.Request.Priority priority,
                             Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.priority = priority;
            this.listener = listener;
        }

        @Override
        public com.android.volley.Request.Priority getPriority() {
            return priority;
        }

        @Override
        protected com.android.volley.Response<Object> parseNetworkResponse(NetworkResponse response) {
            byte[] data = response.data;
            Object result;
            if (data.length > 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
                result = Movie.decodeByteArray(data, 0, data.length);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                        || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            if (result == null) {
                return com.android.volley.Response.error(new ParseError(response));
            }
            return com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Object result) {
            listener.onResponse(result);
        }
    }
}
