/*
 * Serializable progress record: the list of content items plus a count of finished ones, which the
 * caller keeps up to date.
 */
package com.sollario.timessdk.data.model

import java.io.Serializable
import java.util.ArrayList

/** The content of a published edition being downloaded: its files, and how many are done. */
class PublishedEditionContentModel(
    @JvmField var editionGuid: String? = null,
    @JvmField var items: ArrayList<PublishedEditionContentsModelItem> = ArrayList(),
    @JvmField var downloaded: Int = 0
) : Serializable {

    /**
     * Counts items, not downloaded ones; nothing here keeps downloaded at or below this number.
     */
    fun size(): Int = items.size

    companion object {
        private const val serialVersionUID = 1L
    }
}
