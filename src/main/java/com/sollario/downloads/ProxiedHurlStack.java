/*
 * Extends Volley's HurlStack only to change how each connection is set up before its request is
 * sent.
 */
package com.sollario.downloads;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTP stack of the download queues: connections go through the system's proxy settings, use
 * the given TLS socket factory (when not null) and do not follow redirects, which the queue
 * follows itself.
 */
public class ProxiedHurlStack extends HurlStack {

    public ProxiedHurlStack(SSLSocketFactory sslSocketFactory) {
        // The null first argument is Volley's URL rewriter, so URLs are used as given.
        super(null, sslSocketFactory);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // With following turned off, a 3xx answer comes back to the network layer as it is.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
