/*
 * Checks that TopicUtil marks topics and subtopics from the names saved through PrefUtils. Both
 * loadTopics and getTopics read the saved list, and getSelectedTopicNames reports the marked
 * names. A saved name that matches no topic or subtopic is ignored.
 */
package com.dorbeza.binding

import android.app.Application
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.selrator.config.YourNewsTopicsConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopicUtilTest {

    @Test
    fun topicsCarryTheSavedChoiceOfTopicsAndSubtopics() {
        val context: Application = RuntimeEnvironment.getApplication()
        val config = YourNewsTopicsConfig(1, "", "", "", null, listOf(
            Topic("1", "Sports", "/sports", null, listOf(SubTopic("11", "Lakers", null, null), SubTopic("12", "Kings", null, null))),
            Topic("2", "Food", "/food", null, emptyList())))

        // Kings is a subtopic and Food a topic, while Gone matches nothing. Checking a subtopic
        // does not select its parent, so Sports stays unselected.
        PrefUtils.saveSelectedTopics(context, listOf("Kings", "Food", "Gone"))
        var topics = TopicUtil.loadTopics(context, config)
        assertFalse(topics[0].selected)
        assertTrue(topics[0].subTopics[1].checked)
        // Names are collected by walking the config in order, with a topic's own name before its
        // checked subtopics. That puts Kings, under Sports, ahead of Food, and later Sports ahead
        // of Lakers.
        assertEquals(listOf("Kings", "Food"), TopicUtil.getSelectedTopicNames(topics))

        // a new choice replaces the marks of the old one
        PrefUtils.saveSelectedTopics(context, listOf("Sports", "Lakers"))
        topics = TopicUtil.getTopics(context, config)
        assertEquals(listOf("Sports", "Lakers"), TopicUtil.getSelectedTopicNames(topics))
        assertFalse(topics[1].selected)
        assertEquals(listOf("Lakers"), topics[0].selectedSubTopicNames)
    }
}
