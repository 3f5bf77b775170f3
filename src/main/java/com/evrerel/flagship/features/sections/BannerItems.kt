package com.evrerel.flagship.features.sections

import java.io.Serializable

/** A tapped breaking-news bar: the story it leads to. */
data class BreakingNewsBannerItem(val url: String?) : Serializable

/** A tapped live-video bar: the video page and what the player shows about it. */
data class LiveVideoBannerItem(
    val canonicalUrl: String?,
    val date: String? = null,
    val headline: String? = null,
    val imageUrl: String? = null,
    val description: String? = null
) : Serializable

/** A tapped live blog: its URL (with the entry or section it opens at). */
data class LiveBlogBannerItem(val liveBlogUrl: String?) : Serializable

/** What an article screen opens: the URL, its index among the shown items, and the tapped item. */
data class ArticleLaunchData(val url: String?, val index: Int, val item: Serializable?) : Serializable
