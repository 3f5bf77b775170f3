package com.sollario.readerui.component.model

/**
 * A publication as the newsstand shows it: its guid, name and kind ("replica", ...), how many
 * editions to list, its cover and cover mode, and the publications grouped under it.
 */
class PublicationModel(
    val publicationGuid: String,
    val name: String,
    val type: String,
    val count: Int = 0,
    val imageUrl: String? = null,
    val thumbnailMode: ThumbnailMode? = ThumbnailMode.DEFAULT
) {
    var children: ArrayList<PublicationModel>? = null
}
