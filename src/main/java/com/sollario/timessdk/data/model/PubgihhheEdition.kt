/*
 * Serializable class holding the same feed fields as PublishedEdition, each a public Java field
 * with a default, so it can be built with no arguments. Saved edition data is read into it and
 * then rebuilt as a PublishedEdition. Its field names and types therefore have to stay as the
 * saved data has them: renaming or retyping a field breaks reading those files.
 */
package com.sollario.timessdk.data.model

import java.io.Serializable
import java.util.ArrayList

/**
 * The older saved form of [PublishedEdition]: the same fields without the content model, download
 * progress and download date. Its name has the length of "PublishedEdition", so a file saved by
 * the older class is read as this class once the class name in its bytes is swapped (see
 * PublishedEditionsManager.deserializeEdition); the edition is then rebuilt as a PublishedEdition.
 */
class PubgihhheEdition(
    @JvmField var accountGuid: String? = null,
    @JvmField var applicationGuid: String? = null,
    @JvmField var name: String? = null,
    @JvmField var description: String? = null,
    @JvmField var editionGuid: String = "",
    @JvmField var publicationGuid: String? = null,
    @JvmField var publishDate: String? = null,
    @JvmField var imageUrl: String? = null,
    @JvmField var thumbnailUrl: String? = null,
    @JvmField var pageCount: Int? = null,
    @JvmField var isLatest: Boolean? = null,
    @JvmField var isArchived: Boolean? = null,
    @JvmField var editionDate: String? = null,
    @JvmField var lastModified: Long? = null,
    @JvmField var sectionName: String? = null,
    @JvmField var title: String? = null,
    @JvmField var publishedGuid: String? = null,
    @JvmField var type: String? = null,
    @JvmField var url: String? = null,
    @JvmField var version: Int? = null,
    @JvmField var zipUrl: String? = null,
    @JvmField var zipSize: Long? = null,
    @JvmField var label: String? = null,
    @JvmField var contents: ArrayList<PublishedEditionContentsModelItem>? = null
) : Serializable {
    companion object {
        /**
         * Java serialization checks this value against the one in the stream, so changing it makes
         * saved editions unreadable as this class.
         */
        private const val serialVersionUID = 1L
    }
}
