/*
 * Builds the alert settings list on subscription. It checks the network, turns each push topic in
 * the app config into an unsubscribed entry, and reads the saved topic states from the manager's
 * preferences. It then resolves each entry's state and display name through the manager's static
 * helpers and writes that state back before emitting. When the config has no push topics, it runs
 * the manager's first-run preparation and merges auto-subscribe topics instead. Observable.create
 * runs all of this again for every subscription, on the subscribing thread.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.util.Log;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.ReachabilityUtil;
import com.selrator.notifications.NotificationService;
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

/**
 * Emits the alert topic list for the settings screen, with each topic's subscription state read
 * from the manager's preferences file. It emits exactly one onNext or one onError, and never calls
 * onCompleted.
 */
class AlertTopicsOnSubscribe implements Observable.OnSubscribe<List<AlertsSettings.AlertTopicInfo>> {
    /**
     * The manager supplies the context, the config provider, the preferences name and the static
     * helpers used below.
     */
    public final PushNotificationsAlertsManager manager;

    public AlertTopicsOnSubscribe(PushNotificationsAlertsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void call(Subscriber<? super List<AlertsSettings.AlertTopicInfo>> subscriber) {
        // The subscriber is used through its raw Observer type to emit the result and errors.
        Observer observer = subscriber;
        PushNotificationsAlertsManager manager = this.manager;
        Context context = manager.context;
        // With no network the subscriber gets only an error carrying the localized message, and no
        // topic list is built.
        if (!ReachabilityUtil.isNetworkAvailable(context)) {
            observer.onError(new Throwable(context.getString(R.string.network_is_disabled_message_live_blog)));
            return;
        }
        // Every configured push topic starts unsubscribed; the saved state is applied below.
        ArrayList topics = new ArrayList();
        // A null push topic list leaves topics empty and sends control to the auto-subscribe
        // branch.
        List<SubscriptionTopicModel> pushTopics = manager.appConfigProvider.getAppConfig().getPushTopics();
        if (pushTopics != null) {
            for (SubscriptionTopicModel topic : pushTopics) {
                topics.add(new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(topic.getDisplayName(), topic.getTopicKey()), false));
            }
        }
        // The result is a copy, so replacing entries by index below leaves the iterated list
        // untouched.
        ArrayList result = new ArrayList(topics);
        ArrayList savedStates;
        try {
            // Mode 0 is Context.MODE_PRIVATE, the same file that the manager's
            // saveTopicSubscription writes.
            Map<String, ?> all = context.getSharedPreferences(manager.prefsName, 0).getAll();
            savedStates = new ArrayList();
            for (Map.Entry entry : all.entrySet()) {
                // The cast assumes every value in the preferences file is a Boolean. Any other
                // type throws, and savedStates becomes null for all topics.
                savedStates.add(new AbstractMap.SimpleImmutableEntry(entry.getKey(), (Boolean) entry.getValue()));
            }
        } catch (Exception e) {
            Log.e("getPushTopicsException", "Error: ", e);
            savedStates = null;
        }
        // When config topics exist, each one is resolved in place, and a failure anywhere emits
        // one generic error instead of a partial list.
        if (!topics.isEmpty()) {
            try {
                Iterator<AlertsSettings.AlertTopicInfo> it = topics.iterator();
                while (it.hasNext()) {
                    AlertsSettings.AlertTopicInfo next = it.next();
                    // A topic with saved state, e.g. "sports" saved as false, takes that state; a
                    // topic never saved is on only if it is an auto-subscribe topic, and every
                    // topic is off when savedStates is null.
                    boolean subscribed = PushNotificationsAlertsManager.isSubscribed(manager, savedStates, next.topic.getTopicKey());
                    String displayName = PushNotificationsAlertsManager.getDisplayName(manager, next.topic.getTopicKey());
                    // A topic with no display name keeps its config name and stays unsubscribed in
                    // the result.
                    if (displayName != null) {
                        String topicKey = next.topic.getTopicKey();
                        AlertsSettings.AlertTopicInfo alertTopicInfo = new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(displayName, topicKey), subscribed);
                        // Because result starts as a copy of topics with the same length, the
                        // index found in topics is the same position in result.
                        int index = PushNotificationsAlertsManager.indexOfTopic(manager, topics, topicKey);
                        // Each resolved state is written back to preferences before the list is
                        // emitted.
                        manager.saveTopicSubscription(topicKey, subscribed);
                        // Removing and then inserting at the same index replaces the entry and
                        // keeps the config order.
                        result.remove(index);
                        result.add(index, alertTopicInfo);
                    }
                }
                observer.onNext(result);
            } catch (Exception e) {
                Log.e("getAlertsTopicsException", "Error: ", e);
                // The cause is only logged; subscribers see a fixed message.
                observer.onError(new Throwable("Something went wrong, please try again later!"));
            }
        } else {
            // With no configured topics, auto-subscribe topics are only merged after alert topics
            // have been marked configured in the global settings.
            try {
                // On the first run this saves the auto-subscribe topics as on and sets
                // PREF_ALERT_TOPICS_CONFIGURED, so the check below can pass in the same call.
                // savedStates was read before it, so those new saves reach isSubscribed only
                // through its auto-subscribe fallback.
                manager.prepareTopics();
                List<String> autoSubscribeTopics = NotificationService.getNotifications(context).getAutoSubscribeTopics();
                if (autoSubscribeTopics != null && context.getSharedPreferences("GlobalAppSettings", 0).getBoolean("PREF_ALERT_TOPICS_CONFIGURED", false)) {
                    for (String autoTopic : autoSubscribeTopics) {
                        boolean autoSubscribed = PushNotificationsAlertsManager.isSubscribed(manager, savedStates, autoTopic);
                        // An auto topic is added only when the app config gives it a display name.
                        if (PushNotificationsAlertsManager.getDisplayName(manager, autoTopic) != null) {
                            AlertsSettings.AlertTopicInfo autoTopicInfo = new AlertsSettings.AlertTopicInfo(new SubscriptionTopicModel(PushNotificationsAlertsManager.getDisplayName(manager, autoTopic), autoTopic), autoSubscribed);
                            // The index is looked up in the empty topics list, so a topic with no
                            // entry in the result is appended instead of replaced.
                            int autoIndex = PushNotificationsAlertsManager.indexOfTopic(manager, topics, autoTopic);
                            manager.saveTopicSubscription(autoTopic, autoSubscribed);
                            if (autoIndex >= 0 && autoIndex < result.size()) {
                                result.remove(autoIndex);
                                result.add(autoIndex, autoTopicInfo);
                            } else {
                                result.add(autoTopicInfo);
                            }
                        }
                    }
                }
                // Here the emitted list is empty unless auto topics were added above.
                observer.onNext(result);
            } catch (Exception e) {
                Log.e("getAlertsTopicsException", "Error: ", e);
                observer.onError(new Throwable("Something went wrong, please try again later!"));
            }
        }
    }
}
