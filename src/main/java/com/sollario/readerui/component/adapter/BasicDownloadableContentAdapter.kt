/*
 * Base adapter for downloadable content that picks each row's type by position: the row at
 * loadingPosition gets type 2 and a LoadingContentViewHolder, and every other row gets type 1 and
 * a ContentViewHolder. It also keeps three download bookkeeping maps. initMaps creates them and
 * removeDownload prunes them. refreshCallback lets an owner be told to refresh, and failures there
 * are reported rather than thrown.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.LoadingContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

abstract class BasicDownloadableContentAdapter<EDITION_TYPE, PUBLICATION_TYPE>(
    clickListener: View.OnClickListener?,
    blockedClickListener: View.OnClickListener?,
    datePickerClickListener: ContentViewHolder.DatePickerClickListener? = null
) : BasicContentAdapter<EDITION_TYPE>(clickListener, blockedClickListener, datePickerClickListener) {

    //region Properties
    var refreshCallback: (() -> Unit)? = null
    /**
     * Maps stay null until initMaps runs, so every use goes through a safe call. Tasks and
     * progress are keyed by task id, and listeners by the download object.
     */
    protected var downloadTasks: HashMap<String, Any>? = null
    protected var downloadListeners: HashMap<Any, Any>? = null
    protected var downloadProgress: HashMap<String, Int>? = null

    //endregion

    //region Internal Methods

    // view type 1 is an item row, any other is the loading row
    override fun createViewHolder(viewType: Int, view: View): ContentViewHolder {
        // Type 1 gets a ContentViewHolder and any other type gets a LoadingContentViewHolder,
        // which fits getItemViewType returning only 1 or 2.
        val holder = if(viewType == 1) {
            ContentViewHolder(view, mItemClickListener);
        } else {
            LoadingContentViewHolder(view, mItemClickListener, loadingClickListener);
        }

        // The date picker buttons are wired only when the holder has a date picker. The indexes 0,
        // 1 and 2 tell the first button, the second button and the clear button apart.
        if (holder.datePicker != null) {
            holder.datePickerButton1?.setOnClickListener(ViewHolderClickListener(this, holder, 0));
            holder.datePickerButton2?.setOnClickListener(ViewHolderClickListener(this, holder, 1));
            holder.datePickerClearButton?.setOnClickListener(ViewHolderClickListener(this, holder, 2));
        }
        return holder;
    }

    fun runRefreshCallback() {
        try {
            // A null callback is skipped, and any Throwable it throws is reported, not passed to
            // the caller.
            refreshCallback?.invoke()
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }

    @LayoutRes
    override fun getLayout(viewType: Int): Int {
        when (viewType) {
            1 -> {
                return R.layout.ps_item_archive
            }
            2 -> {
                return R.layout.ps_item_archive_loading
            }
            else -> {
                // View types other than 1 and 2 get the superclass's layout.
                return super.getLayout(viewType)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, with loadingPosition 5, position 5 returns 2 and positions 0 to 4 return 1.
        return if (position == loadingPosition) {
            2
        } else {
            1
        }
    }

    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        // Swaps the argument order to match createViewHolder.
        return createViewHolder(viewType, view)
    }

    fun removeDownload(taskId: String, download: Any?) {
        try {
            // Progress and task entries are removed by taskId and the listener by the download
            // object. Missing keys and null maps do nothing.
            downloadProgress?.remove(taskId);
            downloadTasks?.remove(taskId);
            downloadListeners?.remove(download);
        } catch (error: Throwable) {
            // Failures here are reported through ReaderManager.reportError, with the cause passed
            // straight to the constructor.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", error));
        }
    }

    /**
     * By default the item is ignored and binding relies on position alone.
     */
    open fun bindItem(holder: ContentViewHolder, position: Int, item: Any?) = onBindViewHolder(holder, position)
    //endregion

    final override fun initMaps() {
        // The superclass maps are set up first. Then each call replaces all three maps with empty
        // ones, which drops any earlier download state.
        super.initMaps()

        try {
            downloadTasks = HashMap<String, Any>();
            downloadListeners = HashMap<Any, Any>();
            downloadProgress = HashMap<String, Int>();
        } catch (error: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter")
            exception.setInternalException(error)
            NewsstandManager.reportException(exception)
        }
    }
}
