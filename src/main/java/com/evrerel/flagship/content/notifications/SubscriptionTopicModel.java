/*
 * Pairs a topic's shown name with the key the push service uses for it; both are set once in the
 * constructor and only read after that.
 */
package com.evrerel.flagship.content.notifications;

/**
 * A push alert topic the reader can subscribe to: its display name and its key at the push service.
 */
public class SubscriptionTopicModel {
    private String displayName;
    private String topicKey;

    public SubscriptionTopicModel(String displayName, String topicKey) {
        this.displayName = displayName;
        this.topicKey = topicKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTopicKey() {
        return topicKey;
    }
}
