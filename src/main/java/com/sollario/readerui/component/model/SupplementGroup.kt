/*
 * Keeps the latest edition of each supplement in one list, which supplements returns as the same
 * object.
 */
package com.sollario.readerui.component.model

import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

/** The supplements of a publication group: the latest edition of each supplement. */
class SupplementGroup {
    var editions: ArrayList<ReaderEdition>? = null

    val supplements: ArrayList<ReaderEdition>?
        get() = editions
}
