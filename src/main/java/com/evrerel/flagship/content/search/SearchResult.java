/*
 * count is the total of the whole query, so it can be larger than items.size(), which holds one
 * page only.
 */
package com.evrerel.flagship.content.search;

import java.util.ArrayList;
import java.util.List;

/** One page of search results and the total number of results of the query. */
public class SearchResult {
    public final int count;
    public final List<SearchResultItem> items;

    public SearchResult(int count, List<SearchResultItem> items) {
        this.count = count;
        // A copy, so the caller's later changes do not reach it; null becomes an empty list, so
        // items is never null.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
    }
}
