/*
 * Implemented by the search screen's activity so that listeners such as SearchItemClickListener
 * can reach the SearchManager.
 */
package com.evrerel.flagship.features.search

/** Host of the search screen: hands out the search manager. */
interface SearchManagerProvider {
    fun getSearchManager(): SearchManager
}
