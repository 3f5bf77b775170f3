package com.sollario.psreadersdkcontainer.ui.fragment.library

import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ClickRouter
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.readerui.component.adapter.DownloadsAdapter
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Library tab listing the downloaded editions, newest or oldest first; a tap opens the edition
 * (ClickRouter's downloads route). The list reloads on every resume and after a download or
 * deletion.
 */
class SollaRioDownloadsFragment : SollaRioContentFragment() {

    /** The orders the list can be sorted in, with their menu titles. */
    enum class SortOrder(val title: String) {
        NEWEST("Newest first"), OLDEST("Oldest first")
    }

    var downloadsAdapter: DownloadsAdapter? = null
    var sortOrder: SortOrder = SortOrder.NEWEST
        set(value) {
            field = value
            loadContent()
        }

    /** The list's adapter, under the name the click router uses. */
    val h: DownloadsAdapter?
        get() = downloadsAdapter

    override fun getLayout(): Int = R.layout.ps_fragment_library_downloads

    override fun handleAction(action: Action?): Boolean {
        when (action?.name) {
            Action.ActionName.DOWNLOAD_EDITION_FINISHED, Action.ActionName.DELETED_EDITION -> loadContent()
            else -> {}
        }
        return super.handleAction(action)
    }

    override fun createAdapter(): RecyclerView.Adapter<*>? {
        downloadsAdapter = DownloadsAdapter(ClickRouter(this, ClickRouter.PAGE_SUITE_DOWNLOADS_FRAGMENT), null, null)
        return downloadsAdapter
    }

    override fun loadContent() {
        ReaderManagerInstance.getInstance()?.getContentManager()?.getEditionListFromDb(null, true,
            object : IContentManager.IContentListener<List<PageCollection>> {
                override fun deliverContent(content: List<PageCollection>?) {
                    val editions = content ?: emptyList()
                    editions.forEach { addEdition(it) }
                    val sorted = if (sortOrder == SortOrder.NEWEST) editions.sortedByDescending { it.getDate() } else editions.sortedBy { it.getDate() }
                    downloadsAdapter?.setItems(sorted)
                    refreshEmptyViews()
                }

                override fun failed(exception: ContentException?) {
                    refreshEmptyViews()
                }
            }, ContentOptions())
    }
}
