package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

/** Told of a tapped magazine: it becomes the newsstand's selected edition. */
class LoadMagazinesListener(private val fragment: NewsstandFragment) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        (item as? ReaderEdition)?.let { fragment.selectedEdition = it }
    }
}
