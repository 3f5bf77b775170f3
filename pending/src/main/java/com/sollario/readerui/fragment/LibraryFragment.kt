package com.sollario.readerui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.component.adapter.DownloadsAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The library pane of today's paper: the downloaded editions in a row (tap one to read it) and the
 * bookmarked pages below (tap one to read the edition at that page), with the number of downloaded
 * editions. Both lists follow bookmark and download actions.
 */
internal open class LibraryFragment : UIBaseFragment<ReaderEdition, PublicationGroup>() {

    @JvmField
    var newsstandManager: NewsstandManager? = null

    @JvmField
    var editionScroller: DownloadsAdapter? = null

    @JvmField
    var bookmarksAdapter: BookmarksAdapter? = null

    private var countView: TextView? = null
    private var libraryObserver: ActionRouter? = null

    override fun getLayout(): Int = R.layout.ps_fragment_library

    override fun createAdapter(): BasicContentAdapter<ReaderEdition> =
        DownloadsAdapter(LibraryItemClickListener(this, 0), null, null).also { editionScroller = it }

    override fun doPostOnCreate(delayed: Boolean) {
        super.doPostOnCreate(delayed)
        libraryObserver = ActionRouter(this, 2)
        ReaderManagerInstance.getInstance()?.actionManager?.addObserver(libraryObserver)
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        newsstandManager = manager
        countView = rootView?.findViewById(R.id.ps_library_editionCount)
        rootView?.findViewById<RecyclerView>(R.id.ps_library_editions)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = createAdapter()
        }
        rootView?.findViewById<RecyclerView>(R.id.ps_library_bookmarks)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = BookmarksAdapter(LibraryItemClickListener(this, 1), null, null).also { adapter -> bookmarksAdapter = adapter }
        }
        refreshContent()
    }

    override fun refreshContent() {
        refreshEditions()
        refreshBookmarks()
    }

    override fun showPublicationGroup(pubGroup: PublicationGroup) {
        newsstandManager = manager
        editionScroller?.publicationsById = manager?.publicationsById
        refreshEditions()
    }

    /** Lists the downloaded editions again. */
    fun refreshEditions() {
        ReaderManagerInstance.getInstance()?.contentManager?.getEditionListFromDb(true,
            object : IContentManager.IContentListener<List<PageCollection>> {
                override fun deliverContent(content: List<PageCollection>?) {
                    val editions = content.orEmpty().filterIsInstance<ReaderEdition>()
                    editionScroller?.setItems(editions)
                    bookmarksAdapter?.editionsByGuid = HashMap(content.orEmpty().associateBy { it.editionGuid })
                    updateEditionCounts(hashMapOf(1L to editions.size))
                }

                override fun failed(exception: ContentException?) {
                    NewsstandManager.reportException(exception)
                }
            })
    }

    /** Lists the bookmarked pages again. */
    fun refreshBookmarks() {
        ReaderManagerInstance.getInstance()?.bookmarkManager?.getAllBookmarks(
            object : IContentManager.IContentListener<List<BaseReaderPage>> {
                override fun deliverContent(content: List<BaseReaderPage>?) {
                    bookmarksAdapter?.setItems(content.orEmpty())
                }

                override fun failed(exception: ContentException?) {
                    NewsstandManager.reportException(exception)
                }
            })
    }

    /** Shows the number of downloaded editions (key 1 of the counts). */
    fun updateEditionCounts(editionCounts: HashMap<Long, Int>?) {
        val downloaded = editionCounts?.get(1L) ?: return
        countView?.text = resources.getQuantityString(R.plurals.ps_library_editionCount, downloaded, downloaded)
    }

    override fun onDestroy() {
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(libraryObserver)
        super.onDestroy()
    }
}
