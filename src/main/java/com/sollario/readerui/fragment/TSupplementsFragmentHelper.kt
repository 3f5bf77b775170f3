/*
 * A single nullable property through which other code reads or sets the publication model a screen
 * shows.
 */
package com.sollario.readerui.fragment

import com.sollario.readerui.component.model.PublicationModel

/** A publication screen that may show supplements: it knows the publication it shows. */
interface TSupplementsFragmentHelper {
    var publicationModel: PublicationModel?
}
