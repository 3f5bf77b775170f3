/*
 * Reuses the bookmarks adapter to show search hits: every row is view type 2, so each gets a
 * PopupViewHolder over the search result layout. For SearchResult items it substitutes
 * HTML-rendered text, thumbnails keyed by the search query and result id, and labels built from
 * the page number, deferring to BookmarksAdapter for anything else. The publication title lookup
 * is switched off by the empty bindBookmarkTitle.
 */
package com.sollario.readerui.component.adapter

import android.text.Html
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ArchiveLayoutConfig
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder
import com.sollario.readerui.fragment.SearchFragmentClickListener
import com.spreedinc.providers.talrotia.ladailynews.R

class SearchAdapter(mArticleItemClikListener: SearchFragmentClickListener?, moreOptionsItemClickListener: ArchiveLayoutConfig?, private val clickHandler2: ((BaseContent?) -> Unit)?) :
    BookmarksAdapter(mArticleItemClikListener, moreOptionsItemClickListener, clickHandler2) {
    /**
     * Names the temporary thumbnail folder for SearchResult items; it is read each time
     * thumbnailDir runs.
     */
    var searchQuery : String? = null

    override fun bindPopupTitle(viewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (viewHolder is PopupViewHolder && content is SearchResult) {
                // The result text is parsed as HTML, so markup in it shows as styling rather than
                // literal tags; other holders or content leave the title untouched.
                viewHolder.popupTitle?.text = Html.fromHtml(content.getText())
            }
        }catch (throwable: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "PS_BasicContentAdapter"
                ).also { it.internalException = throwable })
        }
    }

    /**
     * Left empty so rows skip the publication-name lookup that BookmarksAdapter performs.
     */
    override fun bindBookmarkTitle(viewHolder: ContentViewHolder?, content: BaseContent?) {

    }

    override fun getLayout(viewType: Int): Int {
        return R.layout.ps_item_search_result
    }

    override fun getItemViewType(position: Int): Int {
        // A fixed type 2 makes the inherited createViewHolder build a PopupViewHolder for every
        // row.
        return 2
    }

    /**
     * Returns the height in pixels to use when loading content thumbnails.
     *
     * @return The height
     */
    override fun thumbnailHeight(): String? {
        return ReaderManagerInstance.getInstance().getApplicationContext().getResources()
            .getDimensionPixelSize(R.dimen.ps_urls_thumbnails_search_imageHeight).toString()
    }

    /**
     * Returns the directory to temporarily store content thumbnails.
     *
     * @return The path to the temporary storage
     */
    override fun thumbnailDir(content: BaseContent?): String? {
        try {
            if(content is SearchResult) {
                // All thumbnails of one query share a folder; other content falls back to the
                // publication folder from BookmarksAdapter.
                return ReaderManagerInstance.getInstance().pathManager.getTempDirFor(searchQuery, "thumbnails")
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
        return super.thumbnailDir(content)
    }

    /**
     * Returns the URL to use when loading content thumbnails.
     *
     * @return The URL
     */
    override fun thumbnailUrl(content: BaseContent?): String? {
        try {
            if(content is SearchResult) {
                // The result id fills the edition argument and the page number, as text, the page
                // name; other content or a thrown error defers to BookmarksAdapter.
                return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(
                    content.getId(),
                    content.getPageNum().toString(),  thumbnailWidth, content.getLastModified()).toString()
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
        return super.thumbnailUrl(content)
    }

    override fun getClickHandler(): ((BaseContent?) -> Unit)? {
        return clickHandler2
    }

    override fun editionTitle(content: BaseContent?): String {
        // A result's own display name stands in for the edition title.
        if(content is SearchResult) {
            return content.getDisplayName()
        }else {
            return super.editionTitle(content)
        }
    }

    override fun pageLabel(content: BaseContent?): String? {
        return if(content is SearchResult) {
            // Example: pubName "Pub" and page 12 give "Pub 12".
            pubName + " " + content.getPageNum()
        } else {
            super.pageLabel(content)
        }
    }
}
