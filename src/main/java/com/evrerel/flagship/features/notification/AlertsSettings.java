/*
 * Serves only as an outer holder for AlertTopicInfo. AlertTopicInfo pairs a subscription topic
 * with the reader's subscribed state, in public fields set once when it is built.
 */
package com.evrerel.flagship.features.notification;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;

/**
 * Alert settings as the alert settings screens show them.
 */
public class AlertsSettings {

    /** One alert topic and whether the reader is subscribed to it. */
    public static class AlertTopicInfo {
        public final SubscriptionTopicModel topic;
        public final boolean subscribed;

        public AlertTopicInfo(SubscriptionTopicModel topic, boolean subscribed) {
            this.topic = topic;
            this.subscribed = subscribed;
        }
    }
}
