/*
 * Runs a text search within one edition and shows the matching pages in a two-column grid.
 * setupViews looks up the views, setupComponents then builds the SearchAdapter and attaches click
 * and editor listeners, and doPostOnCreate registers an ActionRouter with the action manager that
 * onDestroy removes again. doSearch either requests the edition through an EditionLoadCallback
 * while pageCollection is null or asks the content manager for results, which are delivered to
 * contentListListener. showResults, clearResults and the show and hide methods change views only
 * by posting SearchViewUpdater tasks to a view or to mUIHandler, so every visible change happens
 * after the call returns.
 */
package com.sollario.readerui.fragment

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ArchiveLayoutConfig
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageIndex
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SearchAdapter
import com.spreedinc.providers.talrotia.ladailynews.R

open class SearchFragment : BaseFragment() {
    /**
     * Span count for the GridLayoutManager created in setupComponents.
     */
    val columnCount = 2
    /**
     * Edition searched by doSearch; it is passed to both getEdition and getSearchResults and
     * starts out null.
     */
    var editionId: String? = null
    /**
     * While null, doSearch requests the edition instead of search results, so a query typed then
     * issues no search in that call.
     */
    var pageCollection: PageCollection? = null
    var searchIcon: View? = null
    var closeIcon: View? = null
    var queryText: EditText? = null
    var resultsList: RecyclerView? = null
    var loadingSpinner: ProgressBar? = null
    var noResultsContainer: ViewGroup? = null
    var searchAdapter: SearchAdapter? = null
    /**
     * Created in setupComponents together with the adapter, so it stays null when resultsList was
     * not found; doSearch still passes it to getSearchResults.
     */
    var contentListListener: SearchFragmentContentListener? = null
    /**
     * Registered in doPostOnCreate and removed in onDestroy; the same instance has to be kept so
     * that removeObserver is given the observer that was added.
     */
    var actionObserver: ActionRouter? = null

    /**
     * Each cast throws if its view is missing or has another type; the first failure is reported
     * and the remaining lookups are skipped, leaving those fields null, and later methods check
     * them for null before use.
     */
    final override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        if (rootView != null) {
            try {
                searchIcon = rootView.findViewById(R.id.ps_search_icon)
                closeIcon = rootView.findViewById(R.id.ps_search_closeIcon)
                queryText = rootView.findViewById<View>(R.id.ps_search_queryText) as EditText
                resultsList = rootView.findViewById<View>(R.id.ps_search_results) as RecyclerView
                loadingSpinner =
                    rootView.findViewById<View>(R.id.ps_search_loadingSpinner) as ProgressBar
                noResultsContainer =
                    rootView.findViewById<View>(R.id.ps_search_noResultsContainer) as ViewGroup
            } catch (e: Throwable) {
                val contentException: ContentException =
                    ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
                contentException.setInternalException(e)
                NewsstandManager.reportException(contentException)
            }
        }
    }

    /**
     * Must run after setupViews, since every step reads the view fields set there. The adapter and
     * contentListListener are built only when resultsList exists; the icons get
     * SearchFragmentClickListener instances that differ only in their integer argument, and the
     * editor listener on queryText is attached on its own.
     */
    final override fun setupComponents() {
        super.setupComponents()
        try {
            if (resultsList != null) {
                val clickListener = SearchFragmentClickListener(
                    this,
                    0
                )
                val layoutConfig = ArchiveLayoutConfig(7)
                val itemListener = SearchFragmentItemListener(
                    this
                )
                searchAdapter = SearchAdapter(clickListener, layoutConfig, itemListener)
                contentListListener =
                    SearchFragmentContentListener(this)
                searchAdapter!!.pubName =
                    getString(R.string.ps_prefixes_search_page)
                val layoutManager = GridLayoutManager(activity, columnCount)
                resultsList?.layoutManager = layoutManager
                resultsList?.adapter = searchAdapter
            }
            if (searchIcon != null) {
                searchIcon!!.setOnClickListener(SearchFragmentClickListener(this, 1))
            }
            if (closeIcon != null) {
                closeIcon!!.setOnClickListener(SearchFragmentClickListener(this, 2))
            }
            if (queryText != null) {
                queryText!!.setOnEditorActionListener(SearchEditorActionListener(this))
            }
        } catch (e: Throwable) {
            val contentException: ContentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
    }

    final override fun getLayout(): Int {
        return R.layout.ps_fragment_search
    }

    /**
     * The observer is created before registration; if the reader manager or its action manager is
     * unavailable, actionObserver is still set but never added.
     */
    final override fun doPostOnCreate(isFirstRun: Boolean) {
        super.doPostOnCreate(isFirstRun)
        var contentException: ContentException? = null
        try {
            actionObserver = ActionRouter(this, 3)
            val actionManager: IActionManager? = ReaderManagerInstance.getInstance()?.getActionManager()
            actionManager?.addObserver(actionObserver)
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
            return
        }
    }

    /**
     * Removes the observer before super.onDestroy; a failure is reported and the superclass call
     * still runs.
     */
    final override fun onDestroy() {
        var contentException: ContentException? = null
        try {
            val readerManager = ReaderManagerInstance.getInstance()
            if (readerManager != null) {
                val actionManager =
                    readerManager.actionManager
                actionManager?.removeObserver(actionObserver)
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
        super.onDestroy()
    }

    /**
     * A null or empty query does nothing, leaving the keyboard and results as they were. Otherwise
     * the keyboard is hidden, the no-results view and old results are cleared and a
     * SearchViewUpdater is posted to loadingSpinner before the request goes out. Example: "tax"
     * with pageCollection null only calls getEdition(editionId, EditionLoadCallback(this)); with a
     * collection present it calls getSearchResults.
     */
    fun doSearch() {
        var contentException: ContentException? = null
        try {
            val text: Editable? = queryText?.text
            val query = if (text != null) text.toString() else null
            if (!TextUtils.isEmpty(query)) {
                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
                    queryText?.windowToken,
                    0
                )
                hideNoResults()
                clearResults()
                // This inner handler keeps a failed post from stopping the request below.
                try {
                    if (loadingSpinner != null) {
                        loadingSpinner!!.post(SearchViewUpdater(this, 6))
                    }
                } catch (e: Throwable) {
                    contentException =
                        ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
                    contentException.setInternalException(e)
                    NewsstandManager.reportException(contentException)
                }
                // Without a loaded page collection the edition is fetched first
                if (pageCollection == null) {
                    val readerManager =
                        ReaderManagerInstance.getInstance()
                    if (readerManager != null) {
                        val contentManager =
                            readerManager.contentManager
                        contentManager?.getEdition(editionId, EditionLoadCallback(this))
                    }
                } else {
                    // Results are delivered asynchronously to contentListListener; nothing is
                    // returned to this method.
                    ReaderManagerInstance.getInstance()
                        .contentManager.getSearchResults(
                        query,
                        editionId,
                        false,
                        contentListListener
                    )
                }
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Null and empty results are handled alike: the list is cleared and the no-results view is
     * shown. Otherwise the order is: hide no-results, post an update to resultsList, hand the
     * items to the adapter, then post a further update through mUIHandler if it exists. A failed
     * post to resultsList is reported but does not stop the items being set.
     */
    fun showResults(pageResult: List<PageIndex?>?) {
        var contentException: ContentException? = null
        try {
            if (pageResult == null || pageResult.isEmpty()) {
                clearResults()
                showNoResults()
                return
            }
            hideNoResults()
            try {
                if (resultsList != null) {
                    resultsList!!.post(SearchViewUpdater(this, 1))
                }
            } catch (e: Throwable) {
                contentException =
                    ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
                contentException.setInternalException(e)
                NewsstandManager.reportException(contentException)
            }
            if (searchAdapter != null) {
                searchAdapter!!.setItems(pageResult)
            }
            if (mUIHandler != null) {
                mUIHandler!!.post(SearchViewUpdater(this, 2))
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * The adapter is emptied at once with setItems(null), while the view update posted to
     * resultsList runs later on the UI thread's queue.
     */
    fun clearResults() {
        var contentException: ContentException? = null
        try {
            if (searchAdapter != null) {
                searchAdapter!!.setItems(null)
            }
            if (resultsList != null) {
                resultsList!!.post(SearchViewUpdater(this, 4))
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Only posts a SearchViewUpdater to noResultsContainer; nothing happens if that view was not
     * found in setupViews.
     */
    fun showNoResults() {
        var contentException: ContentException? = null
        try {
            if (noResultsContainer != null) {
                noResultsContainer!!.post(SearchViewUpdater(this, 3))
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Posts its update to loadingSpinner, the same view doSearch posts to before a request, so the
     * two run in the order they were posted.
     */
    fun hideLoading() {
        var contentException: ContentException? = null
        try {
            if (loadingSpinner != null) {
                loadingSpinner!!.post(SearchViewUpdater(this, 5))
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Posts to the same noResultsContainer as showNoResults; with both queued, the one posted last
     * takes effect last.
     */
    fun hideNoResults() {
        var contentException: ContentException? = null
        try {
            if (noResultsContainer != null) {
                noResultsContainer!!.post(SearchViewUpdater(this, 0))
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "SearchFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
    }

    companion object
}
