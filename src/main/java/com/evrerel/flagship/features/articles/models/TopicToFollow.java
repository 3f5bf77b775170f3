/*
 * Holds only the topic's name, which is final and so never changes after construction.
 */
package com.evrerel.flagship.features.articles.models;

/** A Your News topic that an article belongs to, offered to the reader to follow. */
public class TopicToFollow {
    public final String name;

    public TopicToFollow(String name) {
        this.name = name;
    }
}
