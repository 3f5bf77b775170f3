package com.sollario.configlib.model

/**
 * An archive of the config: a named group of publications ("kiosk" archives are shown as a
 * group), how many editions of each the edition list asks for, and how many pages a cover shows.
 */
class Archive(
    var name: String? = null,
    var archiveType: String? = null,
    var items: List<Item>? = null,
    var editionCount: Int? = null,
    var pages: Int? = null
) {
    /** The archive's publications, by the name the edition lookups use. */
    val editions: List<Item>?
        get() = items

    /** The page count of the archive's covers, when the config gives one. */
    fun pageCount(): Int? = pages
}
