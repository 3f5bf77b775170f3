/*
 * Static helpers that build and look up Your News topics. topicFrom turns a section into a topic,
 * using its nav name when present and copying the given topics down to subtopics.
 * descendingComparator puts a topic with three subtopics before one with a single subtopic, and
 * breaks ties by name, treating a null name as empty. getTopicIds maps chosen names back to ids
 * through the app's current topics config.
 */
package com.dorbeza.content.utils

import android.content.Context
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.selrator.IMainApp
import com.selrator.config.Section
import com.selrator.config.YourNewsTopicsConfig

/**
 * Helpers for Your News topics: topics made from the sections menu, their order, and the ids of
 * the topics the reader chose.
 */
class ContentUtils {
    companion object {

        /** The topics config built from the sections menu, once built (see LatConfigManager). */
        @JvmStatic
        var cachedYourNewsTopicsConfig: YourNewsTopicsConfig? = null

        /** The topic of a section, with the given topics as its subtopics. */
        @JvmStatic
        fun topicFrom(section: Section, subTopics: List<Topic>): Topic =
            Topic(
                section.sectionId,
                section.sectionNavName ?: section.sectionName,
                section.sectionPath,
                null,
                subTopics.map { SubTopic(it.id, it.name, it.path, it.pathExclusions) }
            )

        /** Topics with more subtopics first; then by name. */
        @JvmStatic
        fun descendingComparator(): Comparator<Topic> =
            compareByDescending<Topic> { it.subTopics.size }.thenBy { it.name ?: "" }

        /**
         * The ids of the named topics (and, with [includeSubTopics], subtopics) in the app's topics
         * config, in the order of the names; names the config does not know are skipped.
         */
        @JvmStatic
        fun getTopicIds(names: List<String>, context: Context, includeSubTopics: Boolean): List<String> {
            // An application that is not an IMainApp yields an empty list, as does a missing
            // config manager, topics config or topic list.
            val app = context.applicationContext as? IMainApp ?: return emptyList()
            val topics = app.configManager?.yourNewsTopicsConfig?.topics ?: return emptyList()
            // Keeps the order in which ids are first seen and drops repeats, so an id reached by
            // two names appears once.
            val ids = LinkedHashSet<String>()
            for (name in names) {
                for (topic in topics) {
                    // Example: names [Sports, NBA] with includeSubTopics true give [Sports's id,
                    // NBA's id] when NBA is a subtopic of Sports. With it false, only Sports's id
                    // is returned.
                    if (topic.name == name && topic.id != null) {
                        ids.add(topic.id)
                    }
                    if (includeSubTopics) {
                        // The !! cannot fail, because the filter has already dropped null ids.
                        topic.subTopics.filter { it.name == name && it.id != null }.forEach { ids.add(it.id!!) }
                    }
                }
            }
            return ids.toList()
        }
    }
}
