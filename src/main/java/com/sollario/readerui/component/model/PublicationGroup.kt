package com.sollario.readerui.component.model

import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

/**
 * A group of publications as the newsstand lists it: the lead (latest) edition of the main
 * publication, its earlier editions (back issues), one current edition of each other publication
 * of the group (liftouts) and the supplements.
 */
class PublicationGroup {
    var leadEdition: ReaderEdition? = null
    var editions: ArrayList<ReaderEdition>? = null
    var pubGroupEditions: ArrayList<ReaderEdition>? = null
    var supplements: ArrayList<ReaderEdition>? = null

    /** The lead edition, as the group feed names it. */
    var latestEdition: ReaderEdition?
        get() = leadEdition
        set(value) {
            leadEdition = value
        }

    /** The earlier editions, as the group feed names them. */
    var backIssues: ArrayList<ReaderEdition>?
        get() = editions
        set(value) {
            editions = value
        }

    /** The other publications' editions, as the group feed names them. */
    var liftouts: ArrayList<ReaderEdition>?
        get() = pubGroupEditions
        set(value) {
            pubGroupEditions = value
        }

    val todaysEdition: ReaderEdition?
        get() = leadEdition

    val otherPublications: List<ReaderEdition>?
        get() = pubGroupEditions

    val previousEditions: List<ReaderEdition>?
        get() = editions

    /** The editions an archive list shows. */
    val items: List<ReaderEdition>?
        get() = editions
}
