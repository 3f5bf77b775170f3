// Stand-in for comScore's publisher configuration (com.comscore.PublisherConfiguration); see Analytics.
package com.comscore;

import java.util.HashMap;
import java.util.Map;

/** A publisher the app is measured for: its id and the labels sent with every measurement. */
public class PublisherConfiguration {
    private final String publisherId;
    private final Map<String, String> persistentLabels = new HashMap<>();

    private PublisherConfiguration(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public synchronized void setPersistentLabel(String name, String value) {
        persistentLabels.put(name, value);
    }

    public synchronized String getPersistentLabel(String name) {
        return persistentLabels.get(name);
    }

    public static class Builder {
        private String publisherId;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId);
        }
    }
}
