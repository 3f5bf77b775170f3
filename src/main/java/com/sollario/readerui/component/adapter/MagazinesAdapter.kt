/*
 * Newsstand adapter for magazine rows that only swaps in magazine layouts and a magazine-specific
 * thumbnail height; view holders and binding come from BasicNewsstandAdapter.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Recycler view adapter for the magazines page.
 */
class MagazinesAdapter(mArticleItemClikListener: View.OnClickListener?, moreOptionsItemClickListener: View.OnClickListener?, datePickerClickListener: ContentViewHolder.DatePickerClickListener?) :
    BasicNewsstandAdapter(mArticleItemClikListener, moreOptionsItemClickListener, datePickerClickListener) {

    /**
     * Type 1 maps to the magazine row, type 2 to a loading placeholder, and any other type to a
     * simple text layout.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            1 -> {
                R.layout.ps_item_magazine
            }
            2 -> {
                R.layout.ps_item_magazine_loading
            }
            else -> {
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
        return ReaderManagerInstance.getInstance().getApplicationContext().resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_magazines_imageHeight).toString()
    }
}
