/*
 * Describes one newsstand publication whose guid also serves as its application guid and product
 * id through read-only aliases. children and domain are set after construction, and children makes
 * groups into a tree of publications.
 */
package com.sollario.readerui.component.model

/**
 * A publication as the newsstand shows it: its guid, name and kind ("replica", "feed", "kiosk" for
 * a group), how many editions to list, its cover and cover mode, and the publications grouped
 * under it.
 */
class PublicationModel(
    val publicationGuid: String,
    val name: String,
    val type: String,
    val count: Int = 0,
    val imageUrl: String? = null,
    val thumbnailMode: ThumbnailMode? = ThumbnailMode.DEFAULT
) {
    /**
     * Null when nothing is grouped under the publication; publications returns this same list.
     */
    var children: ArrayList<PublicationModel>? = null

    /** The domain a feed publication's editions are listed for (none: by app code and guid). */
    var domain: String? = null

    /** The publications of a group, as the container names them. */
    val publications: ArrayList<PublicationModel>?
        get() = children

    val guid: String
        get() = publicationGuid

    /** A feed publication's guid is the application guid its editions are published under. */
    val applicationGuid: String
        get() = publicationGuid

    /** The product the publication's access is checked for. */
    val productId: String
        get() = publicationGuid
}
