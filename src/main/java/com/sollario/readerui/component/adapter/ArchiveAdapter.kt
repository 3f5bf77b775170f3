/*
 * Archive list adapter whose item row layout and loading row layout can be chosen by the caller,
 * with archive layouts as the defaults. It also works out the thumbnail height in pixels from a
 * dimension resource.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import androidx.annotation.LayoutRes
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

open class ArchiveAdapter(
    @param:LayoutRes internal val layoutResId: Int = R.layout.ps_item_archive,
    @param:LayoutRes internal val loadingLayoutResId: Int = R.layout.ps_item_archive_loading,
    clickListener: View.OnClickListener?,
    blockedClickListener: View.OnClickListener?,
    datePickerClickListener: ContentViewHolder.DatePickerClickListener? = null
) : BasicNewsstandAdapter(clickListener, blockedClickListener, datePickerClickListener) {

    //region Internal Methods
    @LayoutRes
    override fun getLayout(viewType: Int): Int {
        // view type 1 is an item row, 2 is the loading row
        when (viewType) {
            // View type 1 is the item row and uses layoutResId; type 2 uses loadingLayoutResId.
            1 -> {
                return layoutResId
            }
            2 -> {
                return loadingLayoutResId
            }
            else -> {
                // Any other view type falls back to a plain text layout.
                return R.layout.view_simple_text
            }
        }
    }

    final override fun getThumbnailHeight(): String {
        // Gives the pixel size as a string, such as "240". If the manager or context is null,
        // Kotlin's toString on null gives "null".
        return ReaderManagerInstance.getInstance()?.applicationContext?.resources?.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight).toString()
    }
    //endregion
}
