/*
 * Lists downloaded editions in a RecyclerView, giving every row view type 3, the download layout
 * and a DownloadViewHolder, while other types fall back to BasicNewsstandAdapter. After the base
 * binding, each row's title is replaced with a publication name found through the inherited
 * publicationsById map or, failing that, the edition's own publication name. updateEdition removes
 * an edition from the list on the main thread: calls from other threads are reposted there before
 * the list is touched.
 */
package com.sollario.readerui.component.adapter

import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.DownloadViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Recycler view adapter for use on the downloads page.
 */
class DownloadsAdapter(mArticleItemClikListener: View.OnClickListener?, moreOptionsItemClickListener: View.OnClickListener?, datePickerClickListener: ContentViewHolder.DatePickerClickListener?) :
    BasicNewsstandAdapter(mArticleItemClikListener, moreOptionsItemClickListener, datePickerClickListener) {

    override fun getItemViewType(position: Int): Int {
        // Every row is a download row, so the super branches of getLayout and createViewHolder are
        // reached only when called with another type directly.
        return 3
    }

    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewType, view)
    }

    override fun getLayout(viewType: Int): Int {
        if (viewType == 3) {
            return R.layout.ps_item_download
        } else {
            return super.getLayout(viewType)
        }
    }

    /**
     * Returns the height in pixels to use when loading content thumbnails.
     *
     * @return The height
     */
    override fun thumbnailHeight(): String? {
        return ReaderManagerInstance.getInstance().getApplicationContext().resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_download_imageHeight).toString()
    }

    /**
     * Creates the viewHolder.
     *
     * @param layout The layout
     * @param view The view
     * @return The viewHolder
     */
    override fun createViewHolder(layout: Int, view: View): ContentViewHolder {
        // Receives the view type from getViewHolder, not a layout resource id.
        return when (layout) {
            3 -> {
                DownloadViewHolder(view, mItemClickListener)
            }

            else -> {
                super.createViewHolder(layout, view)
            }
        }
    }

    /**
     * Binds the view holder.
     *
     * @param viewHolder The view holder
     * @param position The position
     */
    override fun onBindViewHolder(viewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        try {
            // Items here are editions, so the bound element is passed on as a ReaderEdition.
            if (viewHolder is DownloadViewHolder && getItems() != null) {
                val edition = getItems()?.get(position)
                bindPublicationName(viewHolder, edition)
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "PS_BasicContentAdapter"
                ).also { it.internalException = throwable })
        }
    }

    fun bindPublicationName(viewHolder: DownloadViewHolder?, edition: ReaderEdition?) {
        if(viewHolder != null && edition != null) {
            try {
                if (!TextUtils.isEmpty(edition?.getPublicationId())) {
                    // Publication ids are matched in lower case; a hit sets the publication's name
                    // and returns, skipping the edition fallback, and a key mapped to null returns
                    // without setting a title.
                    if (publicationsById?.containsKey(edition.getPublicationId().lowercase()) == true) {
                        val publication =
                            publicationsById?.get(edition.getPublicationId().lowercase()) ?: return
                        viewHolder?.contentTitle?.text = publication.getPublicationName()
                        return
                    }
                }

                // Use pub name from edition.
                if (edition?.getPublicationName()?.isNotEmpty() == true) {
                    viewHolder?.contentTitle?.text = edition.getPublicationName()
                }
            } catch (throwable: Throwable) {
                NewsstandManager.reportException(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        "PS_BasicContentAdapter"
                    ).also { it.internalException = throwable })
            }
        }
    }

    /**
     * Removes the given edition from the list.
     *
     * @param updatedEdition The edition to remove
     */
    override fun updateEdition(updatedEdition: ReaderEdition) {
        try {
            // Reposts itself to the UI thread and returns, so the list swap and notification below
            // run on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                PSThreadManager.getInstance().submitOnUiThread { updateEdition(updatedEdition) }
                return
            }
            val index = items?.indexOf(updatedEdition) ?: -1
            if (index != -1) {
                val currentItems = items
                if (currentItems != null) {
                    // The list is replaced with a copy minus the item rather than changed in
                    // place, and the whole list is redrawn; an edition not in the list changes
                    // nothing.
                    items = currentItems.toMutableList().apply {
                        removeAt(index)
                    }
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        notifyDataSetChanged()
                    }else {
                        PSThreadManager.getInstance().submitOnUiThread { notifyDataSetChanged() }
                    }
                }
            }
        }catch (throwable: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "PS_BasicContentAdapter"
                ).also { it.internalException = throwable })
        }
    }
}
