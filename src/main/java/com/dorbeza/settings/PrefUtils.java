/*
 * Thin wrappers over BasePrefUtils for reading and saving the chosen topic names, plus
 * resolveTopics, which filters names against the current YourNewsTopicsConfig through isKnown.
 */
package com.dorbeza.settings;

import android.content.Context;

import com.dorbeza.model.SubTopic;
import com.dorbeza.model.Topic;
import com.selrator.config.YourNewsTopicsConfig;
import com.selrator.settings.BasePrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Your News topics the reader chose, by name (kept with {@link BasePrefUtils}).
 */
public class PrefUtils {

    public static ArrayList<String> getSelectedTopics(Context context) {
        return BasePrefUtils.getSelectedTopics(context);
    }

    public static void saveSelectedTopics(Context context, List<String> topicNames) {
        BasePrefUtils.saveTopics(context, topicNames);
    }

    /**
     * The names among the given ones that the topics config still knows (as topic or subtopic), in
     * the given order.
     */
    public static ArrayList<String> resolveTopics(List<String> topicNames, YourNewsTopicsConfig config) {
        ArrayList<String> resolved = new ArrayList<>();
        // A null list, config or topic list yields an empty list, never null.
        if (topicNames == null || config == null || config.getTopics() == null) {
            return resolved;
        }
        for (String name : topicNames) {
            // Null names and repeats are dropped: ["A", "X", "A"] with only A known gives ["A"].
            if (name != null && isKnown(name, config.getTopics()) && !resolved.contains(name)) {
                resolved.add(name);
            }
        }
        return resolved;
    }

    /**
     * Searches every topic and then its subtopics in turn; the first name match at either level
     * returns true.
     */
    private static boolean isKnown(String name, List<Topic> topics) {
        for (Topic topic : topics) {
            if (name.equals(topic.getName())) {
                return true;
            }
            for (SubTopic subTopic : topic.getSubTopics()) {
                if (name.equals(subTopic.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
