/*
 * Is a Gson model of a section tree. The JSON children field fills sections, and topSections
 * returns that same list.
 */
package com.selrator.config

import com.evrerel.android.commons.config.BaseConfig
import com.google.gson.annotations.SerializedName

/**
 * A site service config: a tree of sections (for the sections bar or the sections menu) with its
 * version.
 */
class SiteServiceConfig : BaseConfig() {
    var version: Int = 0

    @SerializedName("children")
    var sections: List<Section> = emptyList()

    /** The top level of the tree, in order. */
    val topSections: List<Section>
        get() = sections
}
