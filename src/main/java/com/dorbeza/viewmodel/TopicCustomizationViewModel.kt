package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorbeza.model.Topic

/**
 * State of the topic picker: the topics the reader chooses from (their marks are the choice).
 */
class TopicCustomizationViewModel(topics: ArrayList<Topic>) : ViewModel() {
    val topics = MutableLiveData(topics)

    /** The topic whose subtopics the reader opened, if any. */
    val navigationTarget = MutableLiveData<Topic>()
}
