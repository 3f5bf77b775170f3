/*
 * Adds nothing to Volley's BasicNetwork; it runs requests over whatever HTTP stack it is given,
 * such as ProxiedHurlStack.
 */
package com.sollario.downloads;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;

/**
 * The network of the download queues: Volley's basic network over the given HTTP stack.
 */
public class CachedImageNetwork extends BasicNetwork {

    public CachedImageNetwork(BaseHttpStack stack) {
        super(stack);
    }
}
