// Stand-in for comScore's configuration (com.comscore.Configuration); see Analytics.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

/** The publishers measured for and the app's name. */
public class Configuration {
    private final List<PublisherConfiguration> publishers = new ArrayList<>();
    private String applicationName;

    Configuration() {
    }

    /** Adds a publisher (a later one with the same id replaces it). */
    public synchronized void addClient(PublisherConfiguration client) {
        PublisherConfiguration old = getPublisherConfiguration(client.getPublisherId());
        if (old != null) {
            publishers.remove(old);
        }
        publishers.add(client);
    }

    /** The publisher added under this id, or null. */
    public synchronized PublisherConfiguration getPublisherConfiguration(String publisherId) {
        for (PublisherConfiguration publisher : publishers) {
            if (publisher.getPublisherId() != null && publisher.getPublisherId().equals(publisherId)) {
                return publisher;
            }
        }
        return null;
    }

    public synchronized void setApplicationName(String name) {
        applicationName = name;
    }

    public synchronized String getApplicationName() {
        return applicationName;
    }
}
