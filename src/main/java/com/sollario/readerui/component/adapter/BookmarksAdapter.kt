package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Recycler view adapter for the bookmarks page.
 */
open class BookmarksAdapter(
    mArticleItemClikListener: View.OnClickListener?,
    moreOptionsItemClickListener: View.OnClickListener?,
    private val clickHandler: ((BaseContent?) -> Unit)?
) : BasicContentAdapter<BaseContent>(mArticleItemClikListener, moreOptionsItemClickListener, null) {
    /**
     * Cache of page collections keyed by edition GUID; used to resolve edition and publication
     * titles and passed along when removing a bookmark. While null, those titles stay empty.
     */
    var editionsByGuid: HashMap<String, PageCollection>? = null
    /**
     * Prefix for page labels; while null, labels read "null 12" because string concatenation
     * prints it literally.
     */
    var pubName: String? = null

    override fun getItemViewType(position: Int): Int {
        // Popup pages get view type 2 and every other item gets type 1; getLayout and
        // createViewHolder must agree on these numbers.
        val item = items[position]

        return if (item is PopupPage) {
            2
        } else {
            1
        }
    }


    /**
     * The view type is passed where createViewHolder expects a layout, so both use the same 1/2
     * numbering.
     */
    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewType, view)
    }

    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            1 -> {
                R.layout.ps_item_bookmark
            }
            2 -> {
                R.layout.ps_item_bookmark_article
            }
            else -> {
                // Reached only for view types other than 1 or 2, which getItemViewType here never
                // returns.
                R.layout.view_simple_text
            }

        }
    }

    /**
     * Returns the height in pixels to use when loading content thumbnails.
     *
     * @return The height
     */
    override fun thumbnailHeight(): String? {
        // The pixel height is returned as a string, e.g. a 120px dimension gives "120".
        return ReaderManagerInstance.getInstance().getApplicationContext().resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_bookmark_imageHeight).toString()
    }

    /**
     * Returns the directory to temporarily store content thumbnails.
     *
     * @return The path to the temporary storage
     */
    override fun thumbnailDir(content: BaseContent?): String? {
        try {
            if(content is BaseReaderPage) {
                // Thumbnails are grouped in a temporary directory per publication GUID.
                return ReaderManagerInstance.getInstance().pathManager.getTempDirFor(
                    content.getPubGuid(), "thumbnails")
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
        // An empty string is returned for content that is not a reader page or when the lookup
        // throws.
        return ""
    }

    /**
     * Returns the URL to use when loading content thumbnails.
     *
     * @return The URL
     */
    override fun thumbnailUrl(content: BaseContent?): String? {
        try {
            if(content is PopupPage) {
                // A popup's own thumbnail URL wins; otherwise a page JPG URL is built from its
                // page id and last-modified value.
                if(!TextUtils.isEmpty(content.getThumbnailUrl())) { // Use if present.
                    return content.getThumbnailUrl()
                } else {
                    return ReaderManagerInstance.getInstance().endpointManager.getPageJpgEndpoint(
                        content.getPageId(),
                        content.getLastModified()).toString()
                }
            }else if(content is BaseReaderPage) {
                // Other reader pages build an image URL from the edition GUID and display name at
                // the adapter's thumbnail width.
                return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(
                    content.getEditionGuid(),
                    content.getDisplayName(), thumbnailWidth, content.getLastModified()).toString()
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
        return ""
    }

    /**
     * Creates the viewHolder.
     *
     * @param layout The layout
     * @param view The view
     * @return The viewHolder
     */
    override fun createViewHolder(layout: Int, view: View): ContentViewHolder {
        val holder: BookmarkViewHolder
        when (layout) {
            2 -> {
                // PopupViewHolder is assigned to a BookmarkViewHolder variable, so both types
                // share the share-button wiring below.
                holder = PopupViewHolder(view, mItemClickListener)
            }
            else -> {
                holder = BookmarkViewHolder(view, mItemClickListener)
            }
        }
        holder.shareButton?.setOnClickListener {
            onShareClick(it)
        }
        return holder
    }

    /**
     * Binds the view holder.
     *
     * @param viewHolder The view holder
     * @param position The position
     */
    override fun onBindViewHolder(viewHolder: ContentViewHolder, position: Int) {
        // The base bind runs first, and the bookmark-specific titles then overwrite whatever it
        // set.
        super.onBindViewHolder(viewHolder, position)

        try {
            val content = items[position]
            // Runs even for a null item; the method does nothing for content that is not a
            // BaseReaderPage.
            bindBookmarkTitle(viewHolder, content)
            if(content != null) {
                bindPopupTitle(viewHolder, content)
            }

            try {
                // Set meta position.
                if (viewHolder is BookmarkViewHolder) {
                    // The adapter position is stored on the share button so the click handler can
                    // find which item was tapped.
                    viewHolder.shareButton?.setTag(R.id.tag_metaPosition, position)
                }
            } catch (throwable: Throwable) {
                NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
    }

    override fun onDownloadButtonClick(viewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            // A null item throws here and is reported. The button toggles: bookmarked items are
            // removed, others are added.
            if(content!!.isBookmarked) {
                removeBookmarkedItem(content)
            }else {
                // Content that is not a BaseReaderPage is passed as null.
                ReaderManagerInstance.getInstance()?.getBookmarkManager()?.addBookmark(content as? BaseReaderPage, null, true, null)
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
    }

    protected open fun getClickHandler(): ((BaseContent?) -> Unit)? {
        return clickHandler
    }

    override fun editionTitle(content: BaseContent?): String {
        try {
            if(content is BaseReaderPage) {
                editionsByGuid?.get(content.getEditionGuid())?.getName()?.let {
                    // Returns the formatted name only when the edition GUID is in the map and has
                    // a name; otherwise the method falls through to "".
                    return formatName(it)
                }
            }
        }catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
        return ""
    }

    override fun pageLabel(content: BaseContent?) : String? {
        return if(content is PopupPage) {
            // Popup labels use the page number, other content uses the display name, e.g. "Daily
            // 5".
            pubName + " " + content.getPageNum()
        }else {
            pubName + " " + content?.getDisplayName()
        }
    }

    override fun bindDownloadState(holder: ContentViewHolder?, content: BaseContent?) {
        try {
            if(content!!.isBookmarked) {
                // Bookmarked items reset the button's visibility; others show its initial state.
                holder?.downloadButton?.setDownloadComplete()
            }else {
                holder?.downloadButton?.setNotDownloaded()
            }
        }catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
    }

    open fun bindPopupTitle(viewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if(viewHolder is PopupViewHolder) {
                viewHolder.popupTitle?.text = content!!.getDisplayName()
            }
        }catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
    }

    open fun bindBookmarkTitle(viewHolder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (viewHolder is BookmarkViewHolder) {
                val page = content as? BaseReaderPage
                if (page != null) {
                    var pubId: String? = page.getPubGuid()
                    // The edition map is consulted only when the page has no publication GUID of
                    // its own.
                    if (TextUtils.isEmpty(page.getPubGuid())) {
                        editionsByGuid?.let {
                            if(it.containsKey(page.getEditionGuid())) {
                                val ed :PageCollection? = it[page.getEditionGuid()]
                                if(ed is ReaderEdition) {
                                    // A ReaderEdition supplies its publication name directly, so
                                    // pubId stays empty and the lookup below is skipped.
                                    viewHolder.contentTitle?.text = ed.getPublicationName()
                                }else {
                                    // Other collections supply a publication id, which is resolved
                                    // through publicationsById below.
                                    pubId = editionsByGuid?.get(page.getEditionGuid())?.getPublicationId()
                                }
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(pubId)) {
                        var publication : BaseContent? = null
                        publicationsById?.let {
                            // publicationsById is looked up with a lowercase key, so the id is
                            // lowercased first.
                            if(it.containsKey(pubId?.lowercase())) {
                                publication = publicationsById?.get(pubId?.lowercase())
                            }
                        }
                        if(publication != null) {
                            viewHolder.contentTitle?.text = publication?.getDisplayName()
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
    }

    /**
     * Removes the bookmarked item.
     *
     * @param content The content to remove
     */
    protected fun removeBookmarkedItem(content: BaseContent?) {
        try {
            val page = content as? BaseReaderPage
            ReaderManagerInstance.getInstance()?.getBookmarkManager()?.removeBookmark(page,
                editionsByGuid?.get(page?.getEditionGuid()), true, null)

            // The list is left alone when the item is missing, so no stray removal notification is
            // sent.
            val index = items?.indexOf(content) ?: -1
            if (index != -1) {
                items?.remove(content)
                // Notified with the index captured before removal, so the row animates out at its
                // old position.
                notifyItemRemoved(index)
            }

        } catch (throwable: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter").also { it.internalException = throwable})
        }
    }
}
