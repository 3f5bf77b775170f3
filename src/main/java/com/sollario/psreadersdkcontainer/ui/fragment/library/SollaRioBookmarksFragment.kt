package com.sollario.psreadersdkcontainer.ui.fragment.library

import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.adapter.SollaRioBookmarksAdapter
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.ui.clicks.ClickRouter

/**
 * Library tab listing saved bookmarks; content is reloaded on every post-resume via loadContent,
 * and each load replaces the bookmark list.
 */
class SollaRioBookmarksFragment : SollaRioContentFragment() {

    private var bookmarks: ArrayList<BaseContent>? = null
    private var bookmarksAdapter: SollaRioBookmarksAdapter? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library_bookmarks
    }

    /**
     * Always returns false even after handling BOOKMARK_REMOVED, so callers never see this action
     * as consumed here.
     */
    override fun handleAction(action: Action?): Boolean {
        when(action?.name){
            Action.ActionName.BOOKMARK_REMOVED -> {
                scrollToTop()
            }
            else -> {}
        }
        super.handleAction(action)
        return false
    }

    override fun refreshEmptyViews() {
        super.refreshEmptyViews()
        try {
            titleView?.text = getString(R.string.no_saved_bookmarks_title)
            labelView?.text = getString(R.string.no_saved_bookmarks_label)
            iconView?.setImageResource(R.drawable.empty_bookmark_icon)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun loadContent() {
        try {
            // A fresh list is created before the request so results from an earlier resume are not
            // appended twice.
            bookmarks = ArrayList<BaseContent>()
            ReaderManagerInstance.getInstance().bookmarkManager.getAllBookmarks(BookmarksListener(this))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun createAdapter(): RecyclerView.Adapter<*>? {
        try {
            // Date formats and the page prefix are set before the adapter is returned, so the
            // first bind already has them.
            bookmarksAdapter = SollaRioBookmarksAdapter(ClickRouter(this, 11)).apply {
                setDateFormats(getString(R.string.ps_dateFormat_bookmarks_input), getString(R.string.ps_dateFormat_bookmarks_inputSecond), getString(R.string.ps_dateFormat_bookmarks_output))
            }
            bookmarksAdapter?.pubName = getString(R.string.ps_prefixes_library_page)
            return bookmarksAdapter
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Holds the fragment by plain reference; every access goes through a null-safe call, so a null
     * fragment makes onNext do nothing.
     */
    class BookmarksListener(val fragment: SollaRioBookmarksFragment?) : Observer<List<BaseContent>> {

        override fun onSubscribe(d: Disposable) {}

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {}

        override fun onNext(t: List<BaseContent>) {
            try {
                // An empty result adds nothing but still calls populateAdapter, so the empty list
                // reaches the adapter and the view refreshes.
                if(t.isNotEmpty()) {
                    fragment?.bookmarks?.addAll(t)
                }
                fragment?.populateAdapter()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Items are pushed first; if that throws, the edition cache and refresh are skipped entirely.
     */
    private fun populateAdapter(){
        try {
            bookmarksAdapter?.setItems(bookmarks)
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }
        try {
            bookmarksAdapter?.editionsByGuid = editions
            for(edition in editions.values){
                if(edition is TemplateEdition){
                    // The cache key is the edition guid joined with its epoch publication date as
                    // strings, e.g. "abc" and 1700000000 give "abc1700000000".
                    val date = edition.editionGuid + edition.epochPubDate
                    val publication = SdkManagerInstance.sdkManager?.publishedEditionsManager?.readDownloadedEdition(date)
                    if(publication != null){
                        bookmarksAdapter?.publishedEditionCache?.put(date, publication)
                    }
                }
            }
            // Posted to the recycler view so the refresh runs on its message queue after layout;
            // with no recycler view nothing is refreshed.
            recyclerView?.post(Runnable {
                bookmarksAdapter?.notifyDataSetChanged()
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
