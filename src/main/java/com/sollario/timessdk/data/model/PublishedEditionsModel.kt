/*
 * The model is itself the list of sections. Its editions, across all sections, are reached through
 * a flattened list built again on each request.
 */
package com.sollario.timessdk.data.model

import java.io.Serializable
import java.util.ArrayList

/**
 * The published-editions feed of an application: its sections, each listing editions (newest
 * first). The feed is a JSON array of {"name", "sectionGuid", "editions": [...]}.
 */
class PublishedEditionsModel : ArrayList<PublishedEditionsModel.Section>(), Serializable {

    /** One section of the feed and its editions. */
    class Section(
        @JvmField var name: String? = null,
        @JvmField var sectionGuid: String? = null,
        @JvmField var editions: ArrayList<PublishedEdition>? = null
    ) : Serializable

    /** Every edition of every section, in feed order. */
    val editions: ArrayList<PublishedEdition>
        get() = getAllEditions()

    /**
     * The property, editions() and getAllEditions() all give the same result.
     */
    fun editions(): ArrayList<PublishedEdition> = getAllEditions()

    fun getAllEditions(): ArrayList<PublishedEdition> {
        val all = ArrayList<PublishedEdition>()
        // A new list is built on each call, so changes to it never reach the model. Sections with
        // null editions add nothing.
        for (section in this) section.editions?.let { all.addAll(it) }
        return all
    }
}
