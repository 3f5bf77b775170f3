/*
 * The contract between the search screen and whatever runs searches. Results come back as an
 * RxJava Observable of SearchResult, and taps are delegated with the activity and the tapped row
 * view.
 */
package com.evrerel.flagship.features.search

import android.app.Activity
import android.view.View
import com.evrerel.flagship.content.search.SearchResult
import com.evrerel.flagship.content.search.SearchResultItem
import rx.Observable

/** Runs searches against the app's search API and opens what is tapped in the results. */
interface SearchManager {
    /** Searches query at baseUrl: count results from offset. */
    fun doSearch(baseUrl: String?, query: String, offset: Long, count: Int): Observable<SearchResult>

    /**
     * Receives the tapped row view as well as the result.
     */
    fun onItemClicked(activity: Activity, itemView: View, searchResultItem: SearchResultItem)

    /** Called when the search screen shows again. */
    fun onSearchResume()
}
