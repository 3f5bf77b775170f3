package com.evrerel.flagship.features.sections

import com.evrerel.flagship.features.sections.model.LinkType
import java.io.Serializable

/** An article tapped on a front: its link, offline link, access level and whether its headline is a bullet. */
data class Article(
    val url: String?,
    val linkType: LinkType? = LinkType.NONE,
    val offlineUrl: String? = null,
    val offlineLinkType: LinkType? = LinkType.NONE,
    val accessLevel: String? = null,
    val isBullet: Boolean = false
) : Serializable
