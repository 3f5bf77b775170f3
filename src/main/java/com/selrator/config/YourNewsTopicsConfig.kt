package com.selrator.config

import com.dorbeza.model.Topic

/**
 * The Your News topics a reader can follow, with the texts of the topics screen.
 */
data class YourNewsTopicsConfig(
    val version: Int,
    val title: String?,
    val description: String?,
    val buttonText: String?,
    val imageUrl: String?,
    val topics: List<Topic>?
)
