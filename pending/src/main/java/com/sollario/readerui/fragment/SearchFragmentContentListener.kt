package com.sollario.readerui.fragment

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.PageIndex
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.readerui.component.NewsstandManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/** Takes search results to the search screen: the matching pages, or no results on failure. */
class SearchFragmentContentListener(private val fragment: SearchFragment) : IContentManager.IContentListListener {
    override fun contentLoaded(results: List<SearchResult>?, throwable: Throwable?) {
        if (throwable != null) NewsstandManager.reportException(throwable as? ContentException)
        fragment.hideLoading()
        fragment.showResults(results?.filterIsInstance<PageIndex>())
    }
}
