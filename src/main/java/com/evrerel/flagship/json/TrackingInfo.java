/*
 * Holds an article's analytics data in three public collections that start empty, not null.
 * getSections, a and b return the live collections, so changes made through them alter this
 * object.
 */
package com.evrerel.flagship.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What analytics record of an article: its sections, its tags and extra name/value attributes. */
public class TrackingInfo {
    public List<String> sections = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    /**
     * LinkedHashMap keeps the attributes in insertion order when iterated.
     */
    public Map<String, String> attributes = new LinkedHashMap<>();

    public List<String> getSections() {
        return sections;
    }

    /** The extra attributes. */
    public Map<String, String> a() {
        return attributes;
    }

    /** The tags. */
    public List<String> b() {
        return tags;
    }
}
