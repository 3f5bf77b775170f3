/*
 * Topic passes its name and subtopics to ExpandableGroup, so the picker shows the subtopics as the
 * group's items. selected and expanded are mutable view state. selectedSubTopicNames is worked out
 * again on every read.
 */
package com.dorbeza.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * A Your News topic: a section the reader can follow, with its subtopics as the group's items in
 * the topic picker.
 */
class Topic(
    val id: String?,
    val name: String?,
    /** Article URLs under this path belong to the topic... */
    val path: String?,
    /** ...except those under one of these paths. */
    val pathExclusions: List<String>?,
    val subTopics: List<SubTopic>
) : ExpandableGroup<SubTopic>(name, subTopics) {

    var selected: Boolean = false
    var expanded: Boolean = false

    /** Names of the checked subtopics, in order. */
    val selectedSubTopicNames: List<String>
        get() = subTopics.filter { it.checked }.mapNotNull { it.name }
}
