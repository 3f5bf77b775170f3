/*
 * Returns a TopicCustomizationViewModel over the given topics for any requested class, so it fits
 * only requests for that class.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorbeza.model.Topic

/**
 * Makes the topic picker's [TopicCustomizationViewModel] over the given topics.
 */
class TopicCustomiztionViewModelFactory(private val topics: ArrayList<Topic>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TopicCustomizationViewModel(topics) as T
}
