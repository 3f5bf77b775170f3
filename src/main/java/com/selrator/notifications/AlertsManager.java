/*
 * Keeps the reader's alert switches in a shared preferences file and exposes them through static
 * getters and one singleton that publishes changes. initialize() must run at app start: it
 * registers the push service's alert store once and prepares the topics. Topic work goes to a
 * library topics manager built on each call from the running app and its config, so this class
 * keeps no topic state of its own. getAlertsEnabledObservable() pairs a read made at subscribe
 * time with a subject fed only by setAlertsEnabled().
 */
package com.selrator.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertsSettings;
import com.ixtania.pushnotifications.PushAlertsStorage;
import com.ixtania.pushnotifications.PushNotificationService;
import com.ixtania.pushnotifications.PushNotificationsAlertsManager;
import com.selrator.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The reader's alerts: whether alerts (and breaking news alerts) are on, kept in the global app
 * settings, the alert topics and their subscriptions, and the stores of received alerts that the
 * inbox lists and the articles screen marks read.
 */
public class AlertsManager {

    /**
     * File name of the preferences the two switch keys below live in; both switches count as on
     * when their key is absent.
     */
    static final String GLOBAL_PREFS = "GlobalAppSettings";
    static final String KEY_ALERTS_ENABLED = "PREF_ALERTS_ENABLED";
    static final String KEY_BREAKING_NEWS_ENABLED = "PREF_BREAKING_NEWS_ENABLED";

    /** The stores of received alerts. */
    public static final List<PushAlertsStorage> stores = new ArrayList<>();

    private static AlertsManager instance;

    /**
     * Fed only by setAlertsEnabled(); a PublishSubject replays nothing, so a subscriber sees only
     * the changes made after it subscribes.
     */
    private final PublishSubject<Boolean> alertsEnabledChanges = PublishSubject.create();

    private AlertsManager() {
    }

    /** The running app's alerts. */
    public static synchronized AlertsManager getInstance() {
        // Created lazily under the class lock, and then kept for the life of the process.
        if (instance == null) {
            instance = new AlertsManager();
        }
        return instance;
    }

    /**
     * Sets up the alerts at app start: the push alerts join the stores and, on the first run, the
     * reader is subscribed to the topics new installs get.
     */
    public static void initialize() {
        PushAlertsStorage storage = PushNotificationService.getInstance().getAlertsStorage();
        // The list is public, so it is guarded by its own lock; the contains check keeps a second
        // initialize() from adding the same store twice.
        synchronized (stores) {
            if (!stores.contains(storage)) {
                stores.add(storage);
            }
        }
        // Runs after the store is registered; a fresh topics manager is built just for this call.
        topicsManager().prepareTopics();
    }

    private static BaseApplication app() {
        BaseApplication app = BaseApplication.getInstance();
        // Every preference and config lookup goes through here, so a call made with no running app
        // fails with a clear message instead of a null pointer.
        if (app == null) {
            throw new IllegalStateException("No app running");
        }
        return app;
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
    }

    private static PushNotificationsAlertsManager topicsManager() {
        BaseApplication app = app();
        // Built anew on every call, so nothing is cached in this class between calls.
        return new PushNotificationsAlertsManager(app, app.getConfigManager());
    }

    /** Whether the reader has alerts on; they are on until turned off. */
    public static boolean isAlertsEnabled() {
        return prefs().getBoolean(KEY_ALERTS_ENABLED, true);
    }

    /** Topic alerts come while alerts are on. */
    public static boolean isTopicsEnabled() {
        return isAlertsEnabled();
    }

    /** Whether breaking news alerts are on; the topic switches only work while they are. */
    public static boolean isBreakingNewsEnabled() {
        return prefs().getBoolean(KEY_BREAKING_NEWS_ENABLED, true);
    }

    /**
     * Only stores the value; unlike setAlertsEnabled() it emits nothing to watchers.
     */
    public void setBreakingNewsEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_BREAKING_NEWS_ENABLED, enabled).apply();
    }

    /** Turns alerts on or off and tells those who watch {@link #getAlertsEnabledObservable()}. */
    public void setAlertsEnabled(boolean enabled) {
        // apply() writes to disk later but updates the in-memory preferences at once, so
        // isAlertsEnabled() returns the new value right after this line.
        prefs().edit().putBoolean(KEY_ALERTS_ENABLED, enabled).apply();
        alertsEnabledChanges.onNext(enabled);
    }

    /** Emits whether alerts are on now and at each change. */
    public Observable<Boolean> getAlertsEnabledObservable() {
        // defer reads the preference when each subscriber subscribes, not when this method runs;
        // concatWith attaches the subject once that single value completes. Example: alerts off,
        // subscribing gives false, and a later setAlertsEnabled(true) then gives true.
        return Observable.defer(() -> Observable.just(isAlertsEnabled())).concatWith(alertsEnabledChanges);
    }

    /** Whether alerts reach the reader: they are on and the system lets the app post notifications. */
    public boolean areNotificationsEnabled() {
        // Both must hold: the app's own switch, checked first, and the system's per-app
        // notification permission.
        return isAlertsEnabled() && NotificationManagerCompat.from(app()).areNotificationsEnabled();
    }

    /** The alert topics with the reader's subscriptions; an error when offline. */
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertTopics() {
        return topicsManager().getAlertTopics();
    }

    public void setTopicSubscribed(String topicKey, boolean subscribed) {
        topicsManager().saveTopicSubscription(topicKey, subscribed);
    }

    /** Whether the app config offers topics that the reader has not yet seen in the topic settings. */
    public boolean hasNewTopics() {
        // A null topic list means nothing is new; an empty list also ends in false, after the
        // loop.
        List<SubscriptionTopicModel> topics = app().getConfigManager().getAppConfig().getPushTopics();
        if (topics == null) {
            return false;
        }
        // A topic counts as new when its key has no entry at all in the topics manager's
        // preferences file, whatever value an entry holds. Example: config topics a and b with
        // only a stored gives true.
        SharedPreferences seen = app().getSharedPreferences(PushNotificationsAlertsManager.DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        for (SubscriptionTopicModel topic : topics) {
            if (!seen.contains(topic.getTopicKey())) {
                return true;
            }
        }
        return false;
    }
}
