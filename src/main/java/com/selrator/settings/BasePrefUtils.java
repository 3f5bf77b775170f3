/*
 * Reads and writes the followed topic ids as a string set in the shared "GlobalAppSettings" file,
 * plus a flag that topics were chosen. Every write uses apply(), so later reads in the same
 * process see it at once. Readers always get a new sorted list, never the set the preferences
 * hold.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The reader's Your News topics as the app keeps them (in the "GlobalAppSettings" preferences):
 * the followed topics, and whether topics were ever chosen.
 */
public class BasePrefUtils {

    /**
     * The same file name AlertsManager uses, so the keys of both classes share one preferences
     * file.
     */
    public static final String PREFS = "GlobalAppSettings";
    public static final String KEY_SELECTED_TOPICS = "selected_topics";
    public static final String KEY_TOPICS_SELECTED = "topics_selected";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The followed topics, sorted. */
    public static ArrayList<String> getSelectedTopics(Context context) {
        // Copying into a new list keeps the sort from touching the set SharedPreferences returned;
        // with no saved topics the empty default gives an empty list.
        ArrayList<String> topics = new ArrayList<>(prefs(context).getStringSet(KEY_SELECTED_TOPICS, new HashSet<String>()));
        // Natural String order, which is case-sensitive: "Zoo" sorts before "art".
        Collections.sort(topics);
        return topics;
    }

    /** Same as {@link #getSelectedTopics(Context)}: the topics kept on this device. */
    public static ArrayList<String> getSavedTopics(Context context) {
        return getSelectedTopics(context);
    }

    /** Same as {@link #getSelectedTopics(Context)}: the topics the reader follows. */
    public static ArrayList<String> getFollowedTopics(Context context) {
        return getSelectedTopics(context);
    }

    /** Replaces the followed topics. */
    public static void saveTopics(Context context, Collection<String> topics) {
        // A null collection stores an empty set, and duplicate ids collapse into one.
        Set<String> set = topics != null ? new HashSet<>(topics) : new HashSet<String>();
        prefs(context).edit().putStringSet(KEY_SELECTED_TOPICS, set).apply();
    }

    public static void clearTopics(Context context) {
        // Removes the key rather than storing an empty set; getSelectedTopics() returns an empty
        // list either way.
        prefs(context).edit().remove(KEY_SELECTED_TOPICS).apply();
    }

    /** Notes that the reader has chosen topics (the Your News tab then shows them). */
    public static void setTopicsSelected(Context context) {
        prefs(context).edit().putBoolean(KEY_TOPICS_SELECTED, true).apply();
    }

    /**
     * Whether an article URL belongs to a topic given the topic's excluded paths: null when the URL
     * lies under one of them (it is not the topic's), else true.
     */
    public static Boolean checkPathExclusions(List<String> pathExclusions, String topicId, String url) {
        // With no exclusion list or no URL the answer is true; the result is never false.
        if (pathExclusions != null && url != null) {
            for (String excluded : pathExclusions) {
                // Null and empty entries are skipped, since contains with an empty string would
                // match every URL. Example: exclusion "/opinion/" and a URL whose path is
                // "/news/opinion/story" give null.
                if (excluded != null && !excluded.isEmpty() && url.contains(excluded)) {
                    return null;
                }
            }
        }
        return Boolean.TRUE;
    }
}
