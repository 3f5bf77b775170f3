/*
 * Keeps the landing screen's topic list, its adapter and the chosen topic names in step.
 * updateTopics puts the list into both the adapter and the live data, then works out the chosen
 * names again before the adapter redraws.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorbeza.adapter.InterestAdapter
import com.dorbeza.binding.TopicUtil
import com.dorbeza.model.Topic
import com.dorbeza.model.TopicsCount

/**
 * State of the Your News landing screen: its topics (previewed by [adapter]), the names of the
 * chosen ones and their count.
 */
class SubscriptionViewModel : ViewModel() {
    val adapter = InterestAdapter(this)
    val topicList = MutableLiveData<ArrayList<Topic>>()
    val selectedTopics = MutableLiveData<ArrayList<String>>()
    val topicsCount = TopicsCount()

    /** Shows the given topics and takes their choice. */
    fun updateTopics(topics: ArrayList<Topic>) {
        adapter.topics = topics
        topicList.value = topics
        onTopicsUpdated()
        adapter.notifyDataSetChanged()
    }

    /**
     * A null adapter list counts as empty.
     */
    fun currentTopics(): ArrayList<Topic> = adapter.topics ?: ArrayList()

    /** Takes the choice from the current topics (after they were marked again). */
    fun onTopicsUpdated() {
        selectedTopics.value = TopicUtil.getSelectedTopicNames(currentTopics())
    }

    /**
     * Zero until selectedTopics has a value.
     */
    fun countSelectedTopics(): Int = selectedTopics.value?.size ?: 0
}
