/*
 * Handles a click on the search screen according to the action code given at construction. Code 0
 * opens the tapped search result, code 1 runs the fragment's search, and any other code clears the
 * query field. Opening a result either moves the reader that is already open to the result's page
 * and closes the search activity, or loads a new reader at that page. Any failure is wrapped in a
 * ContentException and reported rather than thrown.
 */
package com.sollario.readerui.fragment

import android.view.View

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

class SearchFragmentClickListener(val fragment: SearchFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            when(action) {
                0 -> {
                    // The row's adapter position comes from the view tag. A missing tag gives -1,
                    // and the click is then ignored.
                    val metaPosition = (v.getTag(R.id.tag_metaPosition) as Int?) ?: -1

                    if(metaPosition != -1) {
                        val searchResult = fragment.searchAdapter?.items?.get(metaPosition) as SearchResult
                        val reader = ReaderManagerInstance.getInstance().reader
                        if (reader != null) {
                            reader.goToPage(searchResult.pageNum)
                            fragment.activity?.finish()
                        } else {
                            // With no reader open, the result id and its page go to loadReader, so
                            // the reader opens directly at the matching page.
                            ReaderManagerInstance.getInstance().loadReader(fragment.activity, searchResult.id, ContentOptions().apply {
                                this.pageNum = searchResult.pageNum
                            }, SearchResultLoadListener(fragment))
                        }

                    }
                }
                1 -> {
                    fragment.doSearch()
                }
                else -> {
                    fragment.queryText?.setText("")
                }
            }
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }


}
