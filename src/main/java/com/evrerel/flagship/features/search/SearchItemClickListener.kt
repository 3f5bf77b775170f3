/*
 * Click handler for search result rows. It does nothing when the fragment has no activity or the
 * item is not a SearchResultItem.
 */
package com.evrerel.flagship.features.search

import android.view.View
import com.evrerel.flagship.content.search.SearchResultItem
import com.evrerel.view.nested.NestedListView

/** Opens a tapped search result through the host's search manager. */
class SearchItemClickListener(val fragment: SearchFragment) : NestedListView.OnItemClickListener {
    override fun onItemClick(view: View, position: Int, item: Any?) {
        val activity = fragment.activity ?: return
        // The host activity must implement SearchManagerProvider; otherwise the cast on the next
        // line throws.
        val result = item as? SearchResultItem ?: return
        (activity as SearchManagerProvider).getSearchManager().onItemClicked(activity, view, result)
    }
}
