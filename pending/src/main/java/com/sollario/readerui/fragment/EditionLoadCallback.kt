package com.sollario.readerui.fragment

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.ResultListener

/** Gets the edition a search runs in; the search then runs, or no results show when it can't be had. */
class EditionLoadCallback(private val fragment: SearchFragment) : ResultListener<ReaderEdition> {
    override fun onResult(error: ContentException?, result: ReaderEdition?) {
        if (result == null) {
            NewsstandManager.reportException(error)
            fragment.hideLoading()
            fragment.showNoResults()
            return
        }
        fragment.pageCollection = result
        val query = fragment.queryText?.text?.toString()
        ReaderManagerInstance.getInstance().contentManager.getSearchResults(query, fragment.editionId, false, fragment.contentListListener)
    }
}
