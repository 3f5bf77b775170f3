/*
 * Adapts the SDK archive list to replica editions by turning edition date strings into display
 * titles and by giving the first row its own layout, bold text and supplements. The title methods
 * try sourceDateFormat first, then a second input format taken from a string resource, and finally
 * the SDK manager's reformatDate. onBindViewHolder tags each row's itemView with the item id, and
 * onViewRecycled reads that tag back to find and detach a download progress listener. The tag must
 * therefore be set before a row can be recycled. supplements and supplementsExpanded are read only
 * when row 0 is bound.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationAdapterCallback
import com.sollario.psreadersdkcontainer.viewholder.ContentWithSupplementsViewHolder
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class ReplicaEditionArchiveAdapter(headerLayout: Int,
                                        subheaderLayout: Int,
                                        val primaryLayout: Int, val alternateLayout: Int, primaryClick: View.OnClickListener?,
                                        secondaryClick: View.OnClickListener?, adapterCallback: ReplicaPublicationAdapterCallback?) : ArchiveAdapter(headerLayout, subheaderLayout, primaryClick, secondaryClick, adapterCallback) {
    /**
     * These keep the same listeners given to the base constructor, so that row 0 can pass them on
     * to bindContent.
     */
    val primaryClickListener: View.OnClickListener?
    val secondaryClickListener: View.OnClickListener?
    var supplements: ArrayList<ReaderEdition>? = null
    var supplementsExpanded = false

    init {
        this.primaryClickListener = primaryClick
        this.secondaryClickListener = secondaryClick
    }

    /**
     * Parses the first of date, name and displayName that is not null. Only a thrown parse error
     * leads to the alternate format. If nothing returns earlier, the code falls through to
     * reformatDate.
     */
    open override fun getDateTitle(item: ReaderEdition): String? {
        val date = item.date ?: item.name ?: item.displayName
        var d: Date? = null
        try {
            // Keeps only the text before the first " - ".
            val dateSplit = date?.split(" - ")?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(0)
            // The regex drops an ordinal suffix only when a space follows it, so "21st " becomes
            // "21 ", while a suffix at the very end of the text stays.
            if (date != null && dateSplit != null && sourceDateFormat != null) d = sourceDateFormat!!.parse(dateSplit.replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 "))
            // A successful parse with no displayDateFormat returns null, and reformatDate is not
            // tried.
            if (d != null) return if (displayDateFormat != null) displayDateFormat!!.format(d) else null
        } catch (ignore: Throwable) {
            try {
                if (date != null) {
                    // The alternate format is applied to the whole original string, not to the
                    // part split off above.
                    val dateFormatAlt = SimpleDateFormat(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputFormatSecond), Locale.getDefault())
                    return if (displayDateFormat != null) displayDateFormat!!.format(dateFormatAlt.parse(date)!!) else null
                }
            } catch (ignore2: Throwable) {
                Log.w("PS_BasicContentAdapter", "Unable to parse [$date]")
            }
        }

        // This uses the reverse preference order (displayName first) from the one used at the top
        // of the method.
        return SdkManagerInstance.sdkManager?.reformatDate(item.displayName ?: item.name ?: item.date)
    }

    /**
     * Parses the whole name without splitting or suffix removal. A null format, a null parse
     * result or any thrown error falls through to reformatDate.
     */
    open override fun getPublicationTitle(item: ReaderEdition): String? {
        val displayName = item.displayName ?: item.name ?: item.date
        try {
            val date = sourceDateFormat?.parse(displayName)
            if (date != null) return displayDateFormat?.format(date)
        } catch (ignore: Throwable) {
        }
        return SdkManagerInstance.sdkManager?.reformatDate(displayName)
    }

    // Added to allow different text styling for primary view item
    open fun getTextStyle(position: Int): Int {
        return if (position == 0) Typeface.BOLD else Typeface.NORMAL
    }

    /**
     * Row 0 gets type 7 when an alternate layout exists and headerMode is 0, otherwise type 0 when
     * a primary layout exists. All other rows get the base type.
     */
    final override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            if (this.alternateLayout != 0 && headerMode == 0) return 7 // Use the alternate layout for the latest edition
            if (this.primaryLayout != 0) return 0
        }
        return super.getItemViewType(position)
    }

    /**
     * A zero layout id for type 0 or 7 falls through to the base layout for that type.
     */
    override fun getLayout(viewType: Int): Int {
        when (viewType) {
            0 -> {
                if (this.primaryLayout != 0) return this.primaryLayout
            }

            7 -> {
                if (this.alternateLayout != 0) return this.alternateLayout
            }
        }
        return super.getLayout(viewType)
    }

    final override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewType, view)
    }

    /**
     * Every view type gets the supplements holder, so the cast in onViewRecycled always holds for
     * holders created here.
     */
    final override fun createViewHolder(viewType: Int, view: View): ContentViewHolder {
        return ContentWithSupplementsViewHolder(view, mItemClickListener)
    }

    final override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val contentViewHolder = holder as ContentViewHolder
        // The tag must be read before super.onViewRecycled, and any non-String tag gives a null
        // key.
        val contentTag = contentViewHolder.itemView.getTag(R.id.tag_metaItem)
        val contentUrl = if (contentTag is String) contentTag else null
        super.onViewRecycled(contentViewHolder)
        val existingDownloadTask = if (downloadTasks != null) downloadTasks!![contentUrl] else null
        // A listener is removed only when the stored task is itself a progress listener registered
        // under this key.
        val existingProgressListener = if (existingDownloadTask is IContentManager.IContentProgressListener<*>) existingDownloadTask else null
        if (existingProgressListener != null) {
            ReaderManagerInstance.getInstance().editionManager.removeDownloadListener(contentUrl, existingProgressListener)
        }
    }

    final override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        // Record this contentID  (required for onViewRecycled)
        val item = getItems()[position]
        if (item != null) contentViewHolder.itemView.setTag(R.id.tag_metaItem, item.id)
        super.onBindViewHolder(contentViewHolder, position)

        // Cater for font style changes
        try {
            // Any failure in font loading or binding is printed and swallowed, so the row keeps
            // whatever the base binding set.
            val fontSec = ResourcesCompat.getFont(contentViewHolder.itemView.context, R.font.primary)
            if (contentViewHolder.textView != null) contentViewHolder.textView!!.setTypeface(fontSec, getTextStyle(position))
            if (contentViewHolder.timeStamp != null) contentViewHolder.timeStamp!!.setTypeface(fontSec, getTextStyle(position))
            // Only the first row binds supplements, with a callback built on this adapter.
            if (position == 0) {
                contentViewHolder.bindContent(position, supplements, this.primaryClickListener, this.secondaryClickListener, ReplicaEditionBindCallback(this)
                        , supplementsExpanded)
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
    }
}
