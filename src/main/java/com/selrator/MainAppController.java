/*
 * The controller holds the three services it is given at construction and hands them out under
 * several getter names; each alias pair returns the same object. Tracking, the sections menu
 * manager and the font size manager are built from the context on their first request and then
 * kept. Alerts, paywall, crash reporting and link handling come from shared singletons that are
 * fetched on every call, and the size manager is new on each call. Search, ads, ad info and the
 * paywall manager return null here, so callers get null unless a subclass overrides them.
 */
package com.selrator;

import android.content.Context;

import com.dorbeza.mainapp.LatMainNavigation;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.search.SearchManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.main.paywall.PaywallHelper;
import com.selrator.ads.AdInfo;
import com.selrator.articles.FontSizeManager;
import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.utils.Intents;
import com.selrator.content.ContentManager;
import com.selrator.notifications.AlertsManager;
import com.washingtonpost.android.volley.RequestQueue;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

/**
 * The app's shared services for its screens: the request queue, the image loader and the content
 * manager. The app's own controller adds its navigation, paywall and trackers.
 */
public class MainAppController {

    /**
     * The context is kept as given; getApp reads its application context from it.
     */
    protected final Context context;
    private final RequestQueue requestQueue;
    private final AnimatedImageLoader animatedImageLoader;
    private final ContentManager contentManager;
    /**
     * The navigation is created together with the controller, so every navigation getter returns
     * this same instance for the controller's whole life.
     */
    private final LatMainNavigation navigation = new LatMainNavigation();
    /**
     * This is null until getTracking first runs, so it is always read through getTracking.
     */
    private AppTracking tracking;
    private SectionsMenuManager sectionsMenuManager;
    private FontSizeManager fontSizeManager;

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
        // The instance is not kept in a field; each call asks AlertsManager for its shared
        // instance.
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
        // This is the theme declared for the application in its manifest, or 0 when none is set.
        return context.getApplicationInfo().theme;
    }

    public Context getContext() {
        return context;
    }

    /** The app the controller serves (its configs). */
    public IMainApp getApp() {
        // The Application must implement IMainApp; otherwise the cast throws ClassCastException.
        return (IMainApp) context.getApplicationContext();
    }

    /** Where the screens get the app's configs from: the controller's app. */
    public MainAppController getConfigProvider() {
        return this;
    }

    /** Where the section screens get their context from. */
    public MainAppController getSectionsProvider() {
        return this;
    }

    /** Opens articles, galleries and web pages. */
    public LatMainNavigation getNavigation() {
        return navigation;
    }

    /** Same as {@link #getNavigation()} (the article screens ask for it under this name). */
    public LatMainNavigation getNavigator() {
        return navigation;
    }

    /** Section views, opened section fronts and the section fronts' tracker. */
    public AppTracking getTracking() {
        // The first call builds the tracking from the context. Later calls, along with the handler
        // and analytics getters, reuse that same object.
        if (tracking == null) {
            tracking = new AppTracking(context);
        }
        return tracking;
    }

    /** Told when a section front is opened (it is tracked). */
    public AppTracking getSectionFrontHandler() {
        return getTracking();
    }

    /** The app's analytics (Google Analytics 4 events and screen views). */
    public AnalyticsUtils getAnalytics() {
        // This builds the tracking if needed, so asking for analytics first also creates it.
        return getTracking().getAnalytics();
    }

    /** Same as {@link #getAnalytics()}. */
    public AnalyticsUtils getTracker() {
        return getAnalytics();
    }

    /** Opens outside links in the browser. */
    public Intents getUrlHandler() {
        return Intents.INSTANCE;
    }

    public DefaultSizeManager getSizeManager() {
        // Each call creates a new size manager; nothing is kept.
        return new DefaultSizeManager(context);
    }

    public FirebaseCrashlytics getCrashReporter() {
        return FirebaseCrashlytics.getInstance();
    }

    /** The sections of the sections menu and the recent ones. */
    public SectionsMenuManager getSectionsMenuManager() {
        // The manager is created on its first request and then reused, so every screen shares one
        // menu manager and its recent sections.
        if (sectionsMenuManager == null) {
            sectionsMenuManager = new SectionsMenuManager(context);
        }
        return sectionsMenuManager;
    }

    /** The reader's text size for articles. */
    public FontSizeManager getFontSizeManager() {
        if (fontSizeManager == null) {
            fontSizeManager = new FontSizeManager(context);
        }
        return fontSizeManager;
    }

    /** The search of the app's articles; none here, the app's own controller gives it. */
    public SearchManager getSearchManager() {
        return null;
    }

    /** The ad views of the section fronts; none here, the app's own controller gives them. */
    public AdViewFactory getAdViewFactory() {
        return null;
    }

    /** The ad settings of articles; none here, the app's own controller gives them. */
    public AdInfo getAdInfo() {
        return null;
    }

    /** The paywall screens' texts, SKUs and checks; none here, the app's own controller gives them. */
    public AbstractBasePaywallManager getPaywallManager() {
        return null;
    }
}
