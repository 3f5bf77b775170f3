/*
 * Holds the picker's topics as live data and builds its adapter over the same list. Opening or
 * closing a topic group sets that topic's expanded flag. It also publishes the topic as
 * navigationTarget when opened, or null when closed, and then redraws the whole list.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorbeza.adapter.TopicsListAdapter
import com.dorbeza.model.Topic
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * State of the topic picker: the topics the reader chooses from (their marks are the choice) and
 * the list adapter over them.
 */
class TopicCustomizationViewModel(topics: ArrayList<Topic>) : ViewModel() {
    val topics = MutableLiveData(topics)

    /** The topic whose subtopics the reader opened, if any. */
    val navigationTarget = MutableLiveData<Topic>()

    val adapter = TopicsListAdapter(topics, this)

    init {
        // a topic's arrow and its summary of chosen subtopics follow its opening and closing
        adapter.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener {
            // The cast expects every group of the adapter to be a Topic; any other group type
            // throws ClassCastException.
            override fun onGroupExpanded(group: ExpandableGroup<*>) = onToggled(group as Topic, true)
            override fun onGroupCollapsed(group: ExpandableGroup<*>) = onToggled(group as Topic, false)
        })
    }

    private fun onToggled(topic: Topic, expanded: Boolean) {
        topic.expanded = expanded
        navigationTarget.value = if (expanded) topic else null
        adapter.notifyDataSetChanged()
    }
}
