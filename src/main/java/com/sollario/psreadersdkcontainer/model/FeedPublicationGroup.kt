/*
 * A plain holder for a feed publication's editions. mainEdition only reads leadEdition and keeps
 * no state of its own.
 */
package com.sollario.psreadersdkcontainer.model

import com.sollario.timessdk.data.model.PublishedEdition

/** The editions of a feed publication: its lead edition (the newest) and the others. */
class FeedPublicationGroup {
    var leadEdition: PublishedEdition? = null
    var editions: ArrayList<PublishedEdition>? = null

    /** The lead edition, shown first. */
    val mainEdition: PublishedEdition?
        get() = leadEdition
}
