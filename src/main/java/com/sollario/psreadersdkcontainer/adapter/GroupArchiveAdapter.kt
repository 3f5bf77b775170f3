/*
 * Base archive adapter for grouped publication items, where subclasses supply four hooks: the
 * multiple-download flag, whether to open an item, and its key and label. A download button click
 * either forwards to the item click listener to open the item, or calls startDownload.
 * startDownload reads the item position from a view tag, checks the flag and rebinds the holder.
 * Failures in either path are reported through ReaderManager.reportError, not thrown.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.view.View

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.adapter.BasicDownloadableContentAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Archive adapter for grouped publication items that starts a download for an item or opens it.
 */
abstract class GroupArchiveAdapter<T, A : Any>(itemClickListener: View.OnClickListener?,
                                               itemLongClickListener: View.OnClickListener?,
                                               datePickerClickListener: ContentViewHolder.DatePickerClickListener?) : BasicDownloadableContentAdapter<T, A>(itemClickListener, itemLongClickListener, datePickerClickListener) {
    /**
     * This flag is checked before the position type. When it is true, startDownload shows a toast
     * and stops even for a holder without a valid tag.
     */
    abstract fun isMultipleDownloadDisabled(): Boolean
    abstract fun shouldOpenItem(item: Any?): Boolean
    abstract fun getItemKey(item: Any?): String
    abstract fun getItemLabel(item: Any?): String

    fun startDownload(holder: ContentViewHolder?, fromButton: Boolean)
    {
        holder ?: return

        try
        {
            // Only an Int tag moves on to the rebind, and a missing or non-Int tag makes the
            // method return silently.
            val position = holder.itemView.getTag(R.id.tag_metaPosition)

            if (isMultipleDownloadDisabled())
            {
                PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.error_download_multiple_disabled))
                return
            }

            if (position is Int)
            {
                // A null list or null item returns quietly. An out-of-range position throws, and
                // the catch below reports it.
                val item = mList?.get(position)
                item ?: return

                // The key and label results are not kept. A throw from either hook is reported and
                // stops the rebind.
                getItemKey(item)
                getItemLabel(item)
                // Rebinding lets the holder's views reflect the item's current state.
                bindItem(holder, position, item)
            }
        }
        catch (ex: Throwable) { ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "GroupArchiveAdapter", ex)) }
    }

    /**
     * This is final, so every view type in subclasses uses the same group publication layout.
     */
    final override fun getLayout(viewType: Int): Int =
            R.layout.ps_item_group_publication

    final override fun onDownloadButtonClick(holder: ContentViewHolder?, obj: T?) {
        holder ?: return

        try
        {
            // When shouldOpenItem is true, the click is handled as an item tap. Otherwise
            // startDownload runs.
            if (shouldOpenItem(obj))
                // The !! throws a NullPointerException when no item click listener was supplied,
                // and the catch below reports it.
                mItemClickListener!!.onClick(holder.itemView)
            else
                startDownload(holder, true)
        }
        catch (ex: Throwable) { ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "GroupArchiveAdapter", ex)) }
    }

    companion object
}
