/*
 * Passes the cache, network and thread count straight to Volley's RequestQueue, for example a
 * BufferedDiskBasedCache with a CachedImageNetwork.
 */
package com.sollario.downloads;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * A Volley request queue with its own cache, network and number of worker threads.
 */
public class CustomRequestQueue extends RequestQueue {

    public CustomRequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
    }
}
