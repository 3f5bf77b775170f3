/*
 * Runs a paged search inside a host activity that must supply a search manager and an image
 * loader, and shows the results in a nested list. The base URL and query come from outside or from
 * saved state. onViewCreated builds the adapter and asks for the first 40 results at offset 0.
 * doSearch keeps at most one live subscription, takes the manager's first result, and on the main
 * thread appends its items to the adapter and sets the footer. onDestroyView drops any live
 * subscription before the view goes away.
 */
package com.evrerel.flagship.features.search

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.content.search.SearchResult
import com.sollario.psreadersdkcontainer.ui.fragment.publication.SearchLoadMoreHost
import com.evrerel.flagship.features.nightmode.NightModeManager
import com.evrerel.view.nested.NestedAdapter
import com.evrerel.view.nested.NestedListView
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SearchFragment : Fragment() {

    companion object {
        const val TAG = "SearchFragment"
        const val BASE_URL_KEY = "BaseUrl"
        const val QUERY_KEY = "QueryString"
    }

    /**
     * Must be assigned before onViewCreated runs, because doSearch and onSaveInstanceState read it
     * and an unset lateinit throws. onCreate restores it from saved state when a saved value
     * exists.
     */
    lateinit var query: String
    private var pendingQuery: String? = null

    /**
     * Same rule as query: it must be set before the first search, or restored by onCreate.
     */
    lateinit var baseUrl: String
    lateinit var resultsAdapter: SearchAdapter
    private lateinit var loadingCurtain: View
    private var searchSubscription: Subscription? = null
    private lateinit var nightModeManager: NightModeManager

    override fun onAttach(context: Context) {
        // Fails at attach time, because onResume and doSearch cast the activity to
        // SearchManagerProvider without checking.
        if (context !is SearchManagerProvider) {
            throw IllegalArgumentException("activity of type ${SearchManagerProvider::class.java.name} is expected")
        }
        super.onAttach(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Redraws the bound rows so they are rebuilt under the new configuration.
        resultsAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only keys present in the bundle overwrite the fields; a missing key leaves whatever was
        // already assigned.
        savedInstanceState?.let { state ->
            state.getString(BASE_URL_KEY)?.let { baseUrl = it }
            state.getString(QUERY_KEY)?.let { query = it }
        }
        // onViewCreated reads this to pick the list background, so it must exist before the view
        // is built.
        nightModeManager = NightModeManager(context!!, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_search, container, false)
    }

    override fun onDestroyView() {
        // Cancels an in-flight search so its callbacks stop updating the adapter once the view is
        // gone. The field is then cleared.
        searchSubscription?.let {
            if (!it.isUnsubscribed)
                it.unsubscribe()
            searchSubscription = null
        }

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Hides the loading curtain whenever the fragment leaves the foreground, so it is not
        // still showing when the fragment returns.
        if (loadingCurtain.visibility == View.VISIBLE) {
            loadingCurtain.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        val searchManagerProvider: SearchManagerProvider = activity as SearchManagerProvider
        // Tells the host's search manager each time this fragment comes back to the foreground.
        searchManagerProvider.getSearchManager().onSearchResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BASE_URL_KEY, baseUrl)
        outState.putString(QUERY_KEY, query)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val resultsView = view.findViewById<NestedListView>(R.id.search_results)
        loadingCurtain = view.findViewById(R.id.loading_curtain)

        // The host must also implement ImageLoaderProvider, or this cast throws
        // ClassCastException.
        resultsAdapter = SearchAdapter(requireContext(), (activity as ImageLoaderProvider).getImageLoader())

        if (resultsView != null) {
            resultsView.setItemClickListener(SearchItemClickListener(this))
            resultsView.setAdapter(NestedAdapter(resultsAdapter))
        }

        if (resultsView != null) {
            val dividerColor = activity!!.getColor(R.color.search_divider_color)
            resultsView.addItemDecoration(DividerDecoration(dividerColor))
            val parent = resultsView.parent
            // The background goes on the list's parent, and it is black when night mode is on.
            if (parent != null && resources != null) {
                (parent as ViewGroup).setBackgroundColor(if (nightModeManager.nightModeState.isEnabled()) activity!!.getColor(R.color.search_background_black) else activity!!.getColor(R.color.search_section_front_background))
            }
        }

        // Later pages are requested by the adapter when its footer shows, through loadMoreHost.
        resultsAdapter.loadMoreHost = SearchLoadMoreHost(this)

        // First page: 40 results starting at offset 0.
        doSearch(40, 0)
    }

    fun doSearch(limit: Int, offset: Long) {
        // show message when search query is empty
        if (TextUtils.isEmpty(query)) {
            // An empty query sets the no-results footer at once, and the request below is still
            // made.
            with(resultsAdapter) {
                footerMessage = this@SearchFragment.context?.resources?.getString(R.string.search_no_results_msg)
                notifyDataSetChanged()
            }
        }


        // Drops any earlier request that is still running, so its results cannot arrive after the
        // new one starts.
        searchSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }

        val searchManagerProvider: SearchManagerProvider = activity as SearchManagerProvider
        // take(1) keeps only the manager's first emission, so each call adds at most one page.
        val searchObservable = searchManagerProvider.getSearchManager().doSearch(baseUrl, query, offset, limit).take(1)

        // Null results are dropped, and all callbacks run on the main thread, where the adapter
        // may be changed.
        searchSubscription =
            searchObservable.filter { it != null }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<SearchResult>() {
                    override fun onCompleted() {
                        Log.d(TAG, "search done: \"$query\"")
                        with(resultsAdapter) {
                            if (items.isEmpty()) {
                                // Because items build up across pages, the no-results footer shows
                                // only if no page has added anything; otherwise the footer is
                                // cleared.
                                footerMessage = context.resources.getString(R.string.search_no_results_msg)
                            } else {
                                footerMessage = null
                            }

                            // hasMore is set to true after every completed page, whatever the size
                            // of that page.
                            hasMore = true
                            notifyDataSetChanged()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "unable to get search results for query: \"$query\"", e)
                        with(resultsAdapter) {
                            // On failure the items already shown stay in place, and only the
                            // footer changes to the network error message.
                            footerMessage = resources.getString(R.string.search_network_error_msg)
                            notifyDataSetChanged()
                        }
                    }

                    override fun onNext(result: SearchResult) {
                        with(resultsAdapter) {
                            synchronized(items) {
                                // Items are appended rather than replaced, so successive pages
                                // build up in the list. The caller chooses the offset for each
                                // page.
                                if (result.items.isNotEmpty()) {
                                    items.addAll(result.items)
                                }
                                // totalResults lives in the companion object, so every
                                // SearchAdapter instance shares it.
                                SearchAdapter.totalResults = result.count
                            }
                            notifyDataSetChanged()
                        }
                    }
                })
    }
}
