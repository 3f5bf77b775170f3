/*
 * Keeps per-topic subscription flags in the "PushAlertTopics" preferences and a first-run flag in
 * "GlobalAppSettings". getAlertTopics hands the work to AlertTopicsOnSubscribe, which calls the
 * static helpers here for each topic and writes states back through saveTopicSubscription.
 * prepareTopics stores the auto-subscribe defaults only on its first completed call.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertsSettings;
import com.selrator.config.AppConfig;
import com.selrator.config.IConfigManager;
import com.selrator.notifications.NotificationService;

import java.util.AbstractMap;
import java.util.List;

import rx.Observable;

/**
 * The reader's push alert topics: the topics of the app config's push topics, and whether the
 * reader is subscribed to each (kept in preferences, topic key to subscribed). A topic the reader
 * never set is subscribed when the config subscribes new installs to it.
 */
public class PushNotificationsAlertsManager {

    public static final String DEFAULT_PREFS_NAME = "PushAlertTopics";
    /**
     * AlertTopicsOnSubscribe reads the same key and "GlobalAppSettings" file directly, so both
     * places must change together.
     */
    static final String KEY_TOPICS_CONFIGURED = "PREF_ALERT_TOPICS_CONFIGURED";

    final Context context;
    final IConfigManager appConfigProvider;
    final String prefsName;

    public PushNotificationsAlertsManager(Context context, IConfigManager appConfigProvider) {
        // The application context is kept when there is one, so the manager does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appConfigProvider = appConfigProvider;
        // Every manager uses the same preferences file; no constructor takes another name.
        this.prefsName = DEFAULT_PREFS_NAME;
    }

    /** Emits the alert topics with their subscription state, or an error when offline. */
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertTopics() {
        // Nothing runs until subscription, and each subscription rebuilds the list and rereads
        // preferences.
        return Observable.create(new AlertTopicsOnSubscribe(this));
    }

    public void saveTopicSubscription(String topicKey, boolean subscribed) {
        // Keyed by topic key, so saving a topic again overwrites its flag; apply updates memory at
        // once and writes the file in the background.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(topicKey, subscribed).apply();
    }

    /**
     * On the first run, subscribes the reader to the topics the config subscribes new installs to,
     * then notes that the alert topics are configured.
     */
    public void prepareTopics() {
        SharedPreferences global = context.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE);
        // Returns at once after the first completed run, so auto-subscribe topics added to the
        // config later are not saved here.
        if (global.getBoolean(KEY_TOPICS_CONFIGURED, false)) {
            return;
        }
        List<String> autoTopics = NotificationService.getNotifications(context).getAutoSubscribeTopics();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (autoTopics != null) {
            for (String topic : autoTopics) {
                // A topic the reader already set keeps that choice: one saved as false stays
                // false.
                if (!prefs.contains(topic)) {
                    saveTopicSubscription(topic, true);
                }
            }
        }
        // The flag is set even when there are no auto-subscribe topics.
        global.edit().putBoolean(KEY_TOPICS_CONFIGURED, true).apply();
    }

    /**
     * Whether the reader is subscribed to a topic: the saved state, or for a topic never set,
     * whether new installs are subscribed to it; false when the saved states could not be read.
     */
    static boolean isSubscribed(PushNotificationsAlertsManager manager, List<AbstractMap.SimpleImmutableEntry<String, Boolean>> savedStates,
                                String topicKey) {
        // When the saved states could not be read, every topic reads as off, auto-subscribe ones
        // included.
        if (savedStates == null) {
            return false;
        }
        for (AbstractMap.SimpleImmutableEntry<String, Boolean> state : savedStates) {
            if (state.getKey().equals(topicKey)) {
                // The first saved entry with this key decides; a null saved value counts as off.
                return Boolean.TRUE.equals(state.getValue());
            }
        }
        List<String> autoTopics = NotificationService.getNotifications(manager.context).getAutoSubscribeTopics();
        // A topic never saved is on only when it is in the auto-subscribe list, so a new auto
        // topic reads as on.
        return autoTopics != null && autoTopics.contains(topicKey);
    }

    /** The display name the app config gives a topic key, or null when the config has no such topic. */
    static String getDisplayName(PushNotificationsAlertsManager manager, String topicKey) {
        AppConfig appConfig = manager.appConfigProvider.getAppConfig();
        // A null config or topic list gives null, like an unknown key.
        List<SubscriptionTopicModel> pushTopics = appConfig != null ? appConfig.getPushTopics() : null;
        if (pushTopics != null) {
            for (SubscriptionTopicModel topic : pushTopics) {
                // A null key never matches, so it also gives null.
                if (topicKey != null && topicKey.equals(topic.getTopicKey())) {
                    return topic.getDisplayName();
                }
            }
        }
        return null;
    }

    /** The index of the topic with this key in the list, or -1. */
    static int indexOfTopic(PushNotificationsAlertsManager manager, List<AlertsSettings.AlertTopicInfo> topics, String topicKey) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).topic.getTopicKey().equals(topicKey)) {
                return i;
            }
        }
        return -1;
    }
}
