package com.sollario.readerui.component

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

/** Merges an edition that an action named (by guid) into the newsstand once it is loaded. */
class NewsstandManagerReceivedActionListener(private val manager: NewsstandManager) : ResultListener<ReaderEdition> {
    override fun onResult(error: ContentException?, result: ReaderEdition?) {
        if (result != null) manager.mergeEdition(result) else NewsstandManager.reportException(error)
    }
}
