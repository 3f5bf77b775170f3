/*
 * Joins the topics config with the reader's saved topic names. loadTopics marks each config topic
 * and subtopic in place from the saved names, and getSelectedTopicNames reads those marks back as
 * a flat list of names.
 */
package com.dorbeza.binding

import android.content.Context
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.selrator.config.YourNewsTopicsConfig

/**
 * The Your News topics of the topics screens: the config's topics marked with the reader's saved
 * choice, and the names of the chosen ones.
 */
object TopicUtil {

    /** The names of the chosen topics and, after each, of its checked subtopics. */
    @JvmStatic
    fun getSelectedTopicNames(topics: List<Topic>): ArrayList<String> {
        val names = ArrayList<String>()
        for (topic in topics) {
            if (topic.selected && topic.name != null) {
                names.add(topic.name)
            }
            // Subtopic names are added even when their topic is not chosen. Sports chosen with NBA
            // checked gives [Sports, NBA], and NBA checked alone gives [NBA].
            names.addAll(topic.selectedSubTopicNames)
        }
        return names
    }

    /**
     * The config's topics (the same objects each time, so the screens share them), each topic and
     * subtopic marked chosen when its name is among the saved ones.
     */
    @JvmStatic
    fun loadTopics(context: Context, config: YourNewsTopicsConfig): ArrayList<Topic> {
        // Topics and subtopics are matched by name alone, so a topic and a subtopic sharing a name
        // are marked together.
        val saved = PrefUtils.getSelectedTopics(context).toSet()
        val topics = ArrayList(config.topics ?: emptyList())
        for (topic in topics) {
            // The marks are written on the config's own objects, so they last until the next load
            // overwrites them.
            topic.selected = topic.name in saved
            topic.subTopics.forEach { it.checked = it.name in saved }
        }
        return topics
    }

    /** Same as [loadTopics]. */
    @JvmStatic
    fun getTopics(context: Context, config: YourNewsTopicsConfig): ArrayList<Topic> = loadTopics(context, config)
}
