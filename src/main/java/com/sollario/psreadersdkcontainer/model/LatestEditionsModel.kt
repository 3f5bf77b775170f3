package com.sollario.psreadersdkcontainer.model

/**
 * The latest-editions response of a replica group (read by Gson): its publications, each with its
 * latest edition.
 */
class LatestEditionsModel(var publications: List<Publication?>? = null) {

    /** A publication and its latest edition. */
    class Publication(
        var publicationId: String? = null,
        var publicationName: String? = null,
        var latestEdition: LatestEdition? = null
    )

    /** The latest edition of a publication. */
    class LatestEdition(
        var editionGuid: String? = null,
        var name: String? = null,
        var date: String? = null,
        var lastModified: String? = null
    )
}
