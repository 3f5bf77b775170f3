// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.RequestQueue): the real
// com.android.volley.RequestQueue under the fork's name.
package com.washingtonpost.android.volley;

import com.android.volley.Cache;
import com.android.volley.Network;

/** Request queue with the given cache, network and number of network threads. */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
    }
}
