package com.sollario.configlib.model

/**
 * A publication of an archive in the config: its title, label and type ("replica", "feed", ...),
 * cover image, whether its thumbnail keeps its own shape, the edition (or feed) it opens and the
 * name it is tracked under.
 */
class Item(
    var title: String? = null,
    var label: String? = null,
    var type: String? = null,
    var imageUrl: String? = null,
    var flexible: Boolean? = null,
    var editionGuid: String? = null,
    var editionTitle: String? = null,
    var publicationId: String? = null,
    var trackName: String? = null
)
