package com.dorbeza.model

import androidx.lifecycle.MutableLiveData

/**
 * How many Your News topics the reader has chosen, observed by the topics screens.
 */
class TopicsCount : MutableLiveData<Int>()
