package com.sollario.readerui.fragment

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.SearchResult

/** Opens a search result: the open reader jumps to its page, else its edition opens at that page. */
class SearchFragmentItemListener(private val fragment: SearchFragment) : (BaseContent?) -> Unit {
    override fun invoke(content: BaseContent?) {
        val result = content as? SearchResult ?: return
        val reader = ReaderManagerInstance.getInstance().reader
        if (reader != null) {
            reader.goToPage(result.pageNum)
            fragment.activity?.finish()
        } else {
            ReaderManagerInstance.getInstance().loadReader(fragment.activity, result.id,
                ContentOptions().apply { pageNum = result.pageNum }, SearchResultLoadListener(fragment))
        }
    }
}
