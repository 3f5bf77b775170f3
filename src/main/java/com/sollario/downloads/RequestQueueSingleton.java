/*
 * Sets up one shared download service on first use and then serves downloads by URL from a
 * persistent disk cache or the network. init builds two disk caches, one network stack shared by
 * two request queues, and a listener that runs checkConnection whenever the network comes back
 * online; the other methods use the caches, queues and context it sets, so it must run first.
 * download answers from the disk cache when it can. Otherwise it files the caller under the URL in
 * pendingListeners and queues a request whose callbacks reach notifySuccess, or handleRequestError
 * and then notifySuccess or notifyFailure. Those two methods tell every listener waiting on the
 * URL and then drop the URL's entry.
 */
package com.sollario.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.downloads.cache.CacheEntryRequest;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.downloads.components.TLSSocketFactory;
import com.sollario.downloads.interfaces.Listeners.DownloadListener;
import com.sollario.downloads.interfaces.Listeners.NetworkListener;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;
import com.sollario.utilities.ThreadUtils;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestQueueSingleton {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static RequestQueueSingleton instance;
    public Context context;
    /**
     * diskCache is the store that download and handleRequestError read and writeToCache fills, and
     * every access in this class locks on it; tempCache is only handed to the two queues.
     */
    public BufferedDiskBasedCache diskCache, tempCache;
    public CustomRequestQueue downloadQueue, connectionCheckQueue;
    public HandlerThread handlerThread;
    public Handler handler;
    public NetworkListener networkListener;

    /**
     * Holds this default until init replaces it with a value based on the device.
     */
    public static String deviceType = "androidPhone";
    /**
     * Maps a URL, or a redirect target, to the listeners waiting on it; lock on the map before
     * touching it, and each list before iterating it, and an entry exists only until that URL is
     * resolved.
     */
    public final HashMap<String, ArrayList<DownloadListener>> pendingListeners = new HashMap<>();

    /**
     * Synchronized so that two threads calling this for the first time still create only one
     * instance.
     */
    public static synchronized RequestQueueSingleton getInstance() {
        if (instance == null) {
            instance = new RequestQueueSingleton();
        }
        return instance;
    }

    /**
     * Guarded by downloadQueue being null, so calls after a successful setup do nothing; any
     * exception is printed and swallowed, which can leave some fields unset.
     */
    public final void init(Context context, String appRootPath) {
        try {
            ThreadUtils.verifyThread();

            if (downloadQueue == null) {

                //Setup the request queues and a handler thread
                handlerThread = new HandlerThread(getClass().getSimpleName() + "HandlerThread");
                handlerThread.start();

                handler = new Handler(handlerThread.getLooper());

                // Only a switch to online starts a connection check; going offline is ignored
                // here.
                networkListener = new NetworkListener() {
                    @Override
                    public void onNetworkChange(boolean online) {
                        if (online) {
                            checkConnection();
                        }
                    }
                };

                NetworkHandler.networkListeners.add(networkListener);

                // tempCache lives in "<appRootPath>/temp" while diskCache uses appRootPath itself,
                // whatever the variable names suggest.
                File appCacheRoot = new File(appRootPath + "/temp");
                File appTempCacheRoot = new File(appRootPath);

                tempCache = new BufferedDiskBasedCache(appCacheRoot);

                tempCache.initialize();

                diskCache = new BufferedDiskBasedCache(appTempCacheRoot);
                // Initialized under the same lock that every later get and put takes.
                synchronized (diskCache) {
                    diskCache.initialize();
                }

                // If the factory constructor throws, the stack below receives null.
                TLSSocketFactory tlsSocketFactory = null;

                try {
                    tlsSocketFactory = new TLSSocketFactory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A single network instance serves both queues.
                CachedImageNetwork network = new CachedImageNetwork(new ProxiedHurlStack(tlsSocketFactory));

                downloadQueue = new CustomRequestQueue(tempCache, network, 4);
                connectionCheckQueue = new CustomRequestQueue(tempCache, network, 2);

                // Falls back to "androidMid" when the device is neither tablet nor phone; the
                // tablet check is tried first.
                deviceType = "androidMid";

                if (DeviceUtils.isTablet(context)) {
                    deviceType = "androidTablet";
                } else if (DeviceUtils.isPhone(context)) {
                    deviceType = "androidPhone";
                }

                DeviceUtils.init(context);

                this.context = context;

                // The queues start only after the context and caches are in place.
                downloadQueue.start();
                connectionCheckQueue.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result always comes back through the listener: at once for a cache hit or when offline,
     * and otherwise later from the queue callbacks.
     */
    public final void download(String url, boolean cacheOnly, boolean forceDownload, int retriesLeft, String userTag, final DownloadListener listener) {
        try {
            ThreadUtils.verifyThread();

            Cache.Entry entry = null;

            // The disk cache is looked up when cacheOnly is false, or in offline mode whatever
            // cacheOnly is.
            if (!cacheOnly || NetworkHandler.offlineMode) {

                synchronized (diskCache) {
                    entry = diskCache.get(url);
                }

                // A fresh entry is served at once, and in offline mode any entry is; either way
                // the listener never enters pendingListeners.
                if (entry != null && (!entry.refreshNeeded() || NetworkHandler.offlineMode)) {
                    listener.onSuccess(url, true, entry);
                    return;
                }

            }

            // The first caller for a URL creates its listener list and later callers join it, so
            // one completion can answer them all.
            synchronized (pendingListeners) {

                ArrayList<DownloadListener> listeners = pendingListeners.get(url);

                if (listeners != null) {
                    synchronized (listeners) {
                        listener.onAddedToDownloadQueue();
                        listeners.add(listener);
                    }
                } else {
                    listeners = new ArrayList<DownloadListener>();
                    listeners.add(listener);
                    pendingListeners.put(url, listeners);
                }
            }

            // A request is queued on every connected call, even if listeners were already waiting;
            // the first completion notifies and removes them, and any later one finds no entry.
            if (NetworkUtils.isConnected(context)) {

                try {

                    ArrayList<DownloadListener> listeners = pendingListeners.get(url);

                    if (listeners != null) {
                        synchronized (listeners) {
                            for (DownloadListener listener1 : listeners) {
                                listener1.onAddedToDownloadQueue();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is looked up by cacheRequest.url, the same key the listeners were stored
                // under.
                CacheEntryRequest.Listener successVolley = new CacheEntryRequest.Listener() {

                    @Override
                    public void onResponse(CacheEntryRequest cacheRequest, Cache.Entry response) {
                        try {
                            notifySuccess(cacheRequest.url, false, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Errors go to the static handler with the URL as the tag, so redirects, offline
                // retries and cache fallbacks all apply.
                CacheEntryRequest.ErrorListener errorVolley = new CacheEntryRequest.ErrorListener() {

                    @Override
                    public void onErrorResponse(CacheEntryRequest cacheRequest, VolleyError error) {
                        try {
                            handleRequestError(RequestQueueSingleton.this, cacheRequest.url, cacheRequest, error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };

                String authToken = "";

                CacheEntryRequest request = new CacheEntryRequest(0, url, errorVolley);

                request.priority = Request.Priority.NORMAL;
                request.url = url;
                request.forceDownload = forceDownload;
                request.listener = successVolley;
                request.errorListener = errorVolley;
                request.authToken = authToken;
                request.headers = null;

                // Volley's own response cache is bypassed; this class keeps its own copies in
                // diskCache through writeToCache.
                request.setShouldCache(false);
                // Without a userTag the URL itself becomes the Volley tag, which groups requests
                // for cancelAll.
                request.setTag(userTag != null ? userTag : url);

                // DefaultRetryPolicy takes (initial timeout ms, max retries, backoff), so
                // retriesLeft becomes the timeout; for example 5000 gives a 5-second timeout and
                // no retry.
                request.setRetryPolicy(new DefaultRetryPolicy(retriesLeft, 0, 1.0F));

                request.cacheOnly = cacheOnly;
                request.userTag = userTag;

                downloadQueue.add(request);
            } else {

                // When not connected, a stale cached entry is still served unless cacheOnly was
                // set; with cacheOnly, entry was never looked up. The listener is first taken back
                // out of pendingListeners.
                synchronized (pendingListeners) {
                    ArrayList<DownloadListener> waiting = pendingListeners.get(url);
                    if (waiting != null) {
                        synchronized (waiting) {
                            waiting.remove(listener);
                            if (waiting.isEmpty()) {
                                pendingListeners.remove(url);
                            }
                        }
                    }
                }
                if (!cacheOnly) {

                    // An entry without data counts as missing.
                    if (entry == null || entry.data == null) {
                        listener.onFailure(url, DownloadErrorHolder.DownloadError.NO_CONNECTION);
                    } else {
                        listener.onSuccess(url, true, entry);
                    }

                } else {
                    listener.onFailure(url, DownloadErrorHolder.DownloadError.NO_CONNECTION);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the connectivity-check URL from resources on its own queue; both callbacks ignore
     * the outcome.
     */
    public final void checkConnection() {
        try {
            final String diagnosticsUrl = context.getString(R.string.urls_connectionCheck);

            CacheEntryRequest connectionCheck = new CacheEntryRequest(diagnosticsUrl,
                    false,
                    null,
                    new CacheEntryRequest.Listener() {
                        @Override
                        public void onResponse(CacheEntryRequest cacheRequest, Cache.Entry response) {
                            //We have a connection!
                        }
                    },
                    new CacheEntryRequest.ErrorListener() {

                        @Override
                        public void onErrorResponse(CacheEntryRequest cacheRequest, VolleyError error) {
                            //Do nothing if it still fails.
                        }
                    },
                    0);

            connectionCheck.setShouldCache(false);
            connectionCheck.setTag(diagnosticsUrl);

            // A 10000 ms timeout with no retries.
            connectionCheck.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));

            connectionCheckQueue.add(connectionCheck);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the singleton is passed in; tag is the URL key the waiting listeners are stored
     * under.
     */
    public static void handleRequestError(final RequestQueueSingleton requestQueueSingleton,
                                          final String tag,
                                          CacheEntryRequest request,
                                          VolleyError error) {
        boolean tryCache = true;

        try {
            // Stays -1 when there is no response, which skips the redirect branch.
            int code = -1;
            if (error != null && error.networkResponse != null) {
                code = error.networkResponse.statusCode;
            }
            if (code == 302 || code == 301) {
                Map<String, String> responseHeaders = null;

                if (error.networkResponse != null && error.networkResponse.headers != null) {
                    responseHeaders = error.networkResponse.headers;
                }

                if (responseHeaders != null && responseHeaders.size() > 0) {
                    String location = "";
                    // The lower-case header name is tried first, then "Location", since the
                    // headers map may be case-sensitive.
                    if (error.networkResponse.headers.containsKey("location")) {
                        location = responseHeaders.get("location");
                    }
                    if (TextUtils.isEmpty(location)) {
                        location = responseHeaders.get("Location");
                    }

                    if (!TextUtils.isEmpty(location)) {

                        // This value is passed to download as retriesLeft, which becomes the new
                        // request's timeout; a request whose timeout is currently 10000 ms is
                        // followed with 10000, and 5000 is used when the policy is not a
                        // DefaultRetryPolicy.
                        int retries = 5000;

                        if (request.getRetryPolicy() instanceof DefaultRetryPolicy) {
                            retries = request.getRetryPolicy().getCurrentTimeout();
                        }

                        Object[] args = null;
                        try {
                            args = new Object[]{request.cacheOnly, request.forceDownload, request.userTag};
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        ArrayList<DownloadListener> redirected = null;

                        if (args != null) {
                            boolean cacheOnly = (Boolean) args[0];
                            boolean forceDownload = (Boolean) args[1];
                            String userTag = (String) args[2];

                            // The listeners are copied and the old key removed under the lock;
                            // each download call then registers its listener under the redirect
                            // location.
                            synchronized (requestQueueSingleton.pendingListeners) {

                                ArrayList<DownloadListener> listeners = requestQueueSingleton.pendingListeners.get(tag);

                                if (listeners != null) {
                                    // Every waiting listener follows the redirect.
                                    synchronized (listeners) {
                                        redirected = new ArrayList<DownloadListener>(listeners);
                                    }
                                }

                                requestQueueSingleton.pendingListeners.remove(tag);
                            }

                            if (redirected != null && !redirected.isEmpty()) {
                                for (DownloadListener listener : redirected) {
                                    requestQueueSingleton.download(location, cacheOnly, forceDownload, retries, userTag, listener);
                                }
                                // Returns only when at least one listener was moved; otherwise
                                // control falls through to the cache fallback below.
                                return;
                            }
                        }
                    }
                }

                // A redirect that could not be followed skips the timeout handling and goes
                // straight to the cache fallback.
                tryCache = false;
            }

            if (tryCache) {
                // Only the first timeout while online switches to offline mode; timeouts that
                // happen in offline mode reach the fallback below.
                if (error instanceof TimeoutError && !NetworkHandler.offlineMode) {
                    NetworkHandler.setOfflineMode(true);
                    //Cache entry not found download url with 60sec timeout and notify any listeners in pendingdownloads
                    Cache.Entry cacheEntry = null;

                    synchronized (requestQueueSingleton.diskCache) {
                        cacheEntry = requestQueueSingleton.diskCache.get(tag);
                    }

                    // With no cached copy, the same URL is sent again with a 60000 ms timeout,
                    // reusing the original callbacks so that the listeners still waiting under the
                    // tag are answered when it completes.
                    if (cacheEntry == null) {
                        CacheEntryRequest offlineRetry = new CacheEntryRequest(request.getUrl(),
                                request.forceDownload,
                                request.authToken,
                                request.listener,
                                request.errorListener,
                                0);

                        offlineRetry.setShouldCache(false);
                        offlineRetry.setTag(request.getTag());

                        offlineRetry.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));

                        requestQueueSingleton.downloadQueue.add(offlineRetry);

                        return;
                    } else {
                        //Found a latest cache entry send it
                        requestQueueSingleton.notifySuccess(tag, true, cacheEntry);
                        return;
                    }
                }
            }

            Cache.Entry entry = null;
            // An empty tag or a missing disk cache skips the lookup, which ends in failure.
            if (requestQueueSingleton.diskCache != null && !"".equals(tag)) {
                synchronized (requestQueueSingleton.diskCache) {
                    entry = requestQueueSingleton.diskCache.get(tag);
                }
            }
            // An entry without data counts as missing, and the Volley error is mapped to a
            // DownloadError for the listeners.
            if (entry == null || entry.data == null) {
                requestQueueSingleton.notifyFailure(tag, DownloadErrorHolder.fromVolleyError(error));
            } else {
                requestQueueSingleton.notifySuccess(tag, true, entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls every listener for the URL while holding the map lock, then removes the URL even if no
     * one was waiting, so the next download for it starts fresh.
     */
    public final void notifySuccess(String url, boolean isCached, Cache.Entry entry) {
        try {
            synchronized (pendingListeners) {
                ArrayList<DownloadListener> listeners = pendingListeners.get(url);

                if (listeners != null) {
                    for (DownloadListener listener : listeners) {
                        listener.onSuccess(url, isCached, entry);
                    }
                }
                pendingListeners.remove(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as notifySuccess: every listener is called under the lock, then the URL's entry
     * is removed.
     */
    public final void notifyFailure(String url, DownloadErrorHolder.DownloadError errorType) {
        try {
            synchronized (pendingListeners) {
                ArrayList<DownloadListener> listeners = pendingListeners.get(url);

                if (listeners != null) {
                    for (DownloadListener listener : listeners) {
                        listener.onFailure(url, errorType);
                    }
                }

                pendingListeners.remove(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the file under the URL in the persistent disk cache, where download and
     * handleRequestError look for cached copies.
     */
    public final void writeToCache(String url, File file, Cache.Entry entry) {
        try {
            ThreadUtils.verifyThread();

            synchronized (diskCache) {
                diskCache.put(url, file, entry);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
