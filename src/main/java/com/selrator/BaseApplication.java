/*
 * Base Application that exposes itself statically, starts Firebase during attach and answers ad
 * questions from NavigaHelper and the app config. It also tracks the screen in front. A lifecycle
 * callback registered in onCreate counts started activities. The first start reports onForeground
 * and the last stop reports onBackground to the listener the subclass creates. Subclasses also
 * supply the config manager, the controller and the content manager.
 */
package com.selrator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.main.paywall.util.NavigaHelper;
import com.selrator.config.AppConfig;

import com.selrator.config.IConfigManager;
import com.selrator.content.ContentManager;
import com.selrator.sync.SyncSettings;

/**
 * Base of the app's Application: it gives the app's configs, controller and content manager, and
 * tells the app's {@link BaseAppStateListener} when the app comes to the foreground (its first
 * screen starts) and goes to the background (its last screen stops).
 */
public abstract class BaseApplication extends Application implements IMainApp {

    private static BaseApplication instance;

    /** The screen in the foreground, or null. */
    protected Activity mCurrentActivity;

    private BaseAppStateListener appStateListener;
    private int startedActivities;

    public BaseApplication() {
        // Set when the platform constructs the app, so getInstance returns it even before onCreate
        // runs.
        instance = this;
    }

    /** The running app, for code that has no context of its own (e.g. push callbacks). */
    public static BaseApplication getInstance() {
        return instance;
    }

    public abstract IConfigManager getConfigManager();

    public abstract MainAppController provideAppController();

    public abstract ContentManager provideContentManager();

    /** The listener told of foreground and background changes, or null for none. */
    public abstract BaseAppStateListener createAppStateListener();

    /** An app is its own application context, also while it is being attached. */
    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        // A null from the framework is replaced by the app itself, so callers never get null.
        return context != null ? context : this;
    }

    /**
     * Firebase starts as soon as the app has its context, as its start-up provider would (hosts that
     * run no content providers at start, such as Robolectric, get it too); the provider's later start
     * finds it running.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        FirebaseApp.initializeApp(this);
    }

    /** Whether the reader has an ad-free subscription. */
    public boolean isAdFree() {
        // Needs NavigaHelper.init first; getInstance throws IllegalStateException otherwise.
        return NavigaHelper.getInstance().isAdFree();
    }

    /** Whether ads are left out: for an ad-free reader. */
    public boolean isAdsSuppressed() {
        return isAdFree();
    }

    /** Whether section fronts show no ads: for an ad-free reader, or when the app config turns ads off. */
    public boolean isAdsDisabled() {
        AppConfig config = getConfigManager() != null ? getConfigManager().getAppConfig() : null;
        // Any one of these gives true: an ad-free reader, a missing config, a missing ads section,
        // or ads that are not enabled. Ads show only when the config enables them and the reader
        // is not ad-free.
        return isAdFree() || config == null || config.getAds() == null || !config.getAds().getEnabled();
    }

    /** Whether ads are placed in articles: when section fronts show them. */
    public boolean isAdInjectionEnabled() {
        return !isAdsDisabled();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is created before the callbacks are registered, so the first activity start
        // finds it; a null listener means no reports are made.
        appStateListener = createAppStateListener();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Lifecycle callbacks run on the main thread, so the plain int needs no lock.
                // Example: A starts (count 1, foreground), B starts (2), A stops (1), B stops (0,
                // background).
                startedActivities++;
                if (startedActivities == 1 && appStateListener != null) {
                    appStateListener.onForeground(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The screen stays recorded through pause and stop; only its own destroy or
                // another screen's resume changes it.
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The floor at zero keeps an unmatched stop from driving the count negative.
                startedActivities = Math.max(0, startedActivities - 1);
                // a screen re-created for a configuration change starts again at once
                if (startedActivities == 0 && !activity.isChangingConfigurations() && appStateListener != null) {
                    appStateListener.onBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed screen is the one recorded, so a newer resumed
                // screen is not lost.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    /**
     * Told when the app comes to the foreground or goes to the background (e.g. to reschedule the
     * offline sync).
     */
    public abstract static class BaseAppStateListener {
        /**
         * Given at construction and kept for subclasses, which act on it in onBackground and
         * onForeground.
         */
        protected final SyncSettings syncSettings;

        public BaseAppStateListener(SyncSettings syncSettings) {
            this.syncSettings = syncSettings;
        }

        public abstract void onBackground();

        public abstract void onForeground(Activity activity);
    }
}
