package com.selrator;

import android.content.Context;

import com.main.paywall.PaywallHelper;
import com.selrator.content.ContentManager;
import com.selrator.notifications.AlertsManager;
import com.washingtonpost.android.volley.RequestQueue;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

/**
 * The app's shared services for its screens: the request queue, the image loader and the content
 * manager. The app's own controller adds its navigation, paywall and trackers.
 */
public class MainAppController {

    protected final Context context;
    private final RequestQueue requestQueue;
    private final AnimatedImageLoader animatedImageLoader;
    private final ContentManager contentManager;

    public MainAppController(Context context, RequestQueue requestQueue, AnimatedImageLoader animatedImageLoader,
                             ContentManager contentManager) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.animatedImageLoader = animatedImageLoader;
        this.contentManager = contentManager;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public AnimatedImageLoader getAnimatedImageLoader() {
        return animatedImageLoader;
    }

    public AnimatedImageLoader getImageLoader() {
        return animatedImageLoader;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    /** The reader's alerts. */
    public AlertsManager getAlertsManager() {
        return AlertsManager.getInstance();
    }

    /** The content manager the section fronts use (the same one). */
    public ContentManager getSectionContentManager() {
        return contentManager;
    }

    /** The paywall: who is signed in and whether the reader has full access. */
    public PaywallHelper getPaywallService() {
        return PaywallHelper.getInstance();
    }

    /** The app's theme (style resource id). */
    public int getTheme() {
        return context.getApplicationInfo().theme;
    }
}
