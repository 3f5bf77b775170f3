/*
 * Shows bookmarked pages in a template page browser, building one bookmark row holder per item
 * whatever its view type. getViewHolder styles each new holder once with icon tint, fonts, text
 * colours and sizes. onBindViewHolder lets the parent bind first and then adds the page's meta and
 * date text. It also tags the icon with its position. BookmarkViewHolder finds the extra views and
 * makes the icon a remove-bookmark control wired to the adapter's shared click listener.
 */
package com.sollario.timessdk.ui.adapter.carousel

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R

class MyContentBrowserAdapter(imageOptions: ImageOptions) : TemplatePageBrowserAdapter(imageOptions) {

    /**
     * View type 4 gets the PDF page bookmark layout, and every other type gets the article page
     * layout.
     */
    override fun getLayout(position: Int): Int {
        return when (position) {
            4 -> R.layout.item_template_pdfpage_bookmark
            else -> R.layout.item_template_articlepage_bookmark
        }
    }

    /**
     * Styling is done here at creation, not at bind time, so it is applied once per holder and
     * kept when the holder is recycled.
     */
    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        val bookmarkVH = BookmarkViewHolder(view, mItemClickListener)
        try {
            //Apply a colour to the icon
            if (bookmarkVH.icon != null) {
                // Tinting happens only when styleSettings exists. A non-empty iconColor is parsed
                // as an explicit tint, and otherwise the styling manager's own reader_icon_primary
                // value is used.
                styleSettings?.let {
                    if (!TextUtils.isEmpty(it.iconColor)) {
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(bookmarkVH.icon, "reader_icon_primary", Color.parseColor(it.iconColor))
                    } else {
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(bookmarkVH.icon, "reader_icon_primary")
                    }
                }
            }

            //Apply the configured font and text colours
            bookmarkVH.headline?.typeface = mSecondaryFont
            // These defaults are set first so the template font entries below can override them
            // for single fields. The page number is never overridden.
            bookmarkVH.pageNumber?.typeface = mSecondaryFont
            bookmarkVH.sectionName?.typeface = mSecondaryFont
            bookmarkVH.editionName?.typeface = mSecondaryFont

            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(bookmarkVH.headline, "reader_text_primary")
            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(bookmarkVH.sectionName, "reader_text_primary")
            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(bookmarkVH.editionName, "reader_text_primary")
            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(bookmarkVH.pageNumber, "reader_text_primary")

            // Each entry overrides colour, size and typeface for one field: headline for the
            // headline, subheadline for the section name and description for the edition name. A
            // colour that Color.parseColor rejects throws, which skips the remaining overrides.
            styleSettings?.fonts?.let { fonts ->
                fonts[TemplateConsts.TemplateFonts.FONT_HEADLINE]?.let { headline ->
                    ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(bookmarkVH.headline, "reader_text_primary", Color.parseColor(headline.color))
                    bookmarkVH.headline?.textSize = headline.size
                    bookmarkVH.headline?.typeface = SdkManagerInstance.instance?.readerManager?.stylingManager?.getFont(headline.name)
                }

                fonts[TemplateConsts.TemplateFonts.FONT_SUBHEADLINE]?.let { subheadline ->
                    ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(bookmarkVH.sectionName, "reader_text_primary", Color.parseColor(subheadline.color))
                    bookmarkVH.sectionName?.textSize = subheadline.size
                    bookmarkVH.sectionName?.typeface = SdkManagerInstance.instance?.readerManager?.stylingManager?.getFont(subheadline.name)
                }

                fonts[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]?.let { description ->
                    ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(bookmarkVH.editionName, "reader_text_primary", Color.parseColor(description.color))
                    bookmarkVH.editionName?.textSize = description.size
                    bookmarkVH.editionName?.typeface = SdkManagerInstance.instance?.readerManager?.stylingManager?.getFont(description.name)
                }
            }
        } catch (t: Throwable) {
            // A failure here leaves the holder partly styled but still returned, so the row is
            // shown.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return bookmarkVH
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The parent bind runs first, and the fields set below are added on top of it.
        super.onBindViewHolder(holder, position)

        try {
            // The icon then carries both the action tag from init and this position, so a click
            // listener reading the view gets the action and the row.
            if (holder is BookmarkViewHolder) {
                //Add the item position to our bookmark button.
                holder.icon?.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position)

                (items[position] as PageBrowserPage).let { bookmark ->
                    holder.sectionName?.text = bookmark.meta
                    // If the item is not a PageBrowserPage, the cast throws and is reported, and
                    // these two text views are not updated.
                    holder.editionName?.text = bookmark.date
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Inner so that init can reach the outer adapter's mItemClickListener.
     */
    inner class BookmarkViewHolder : ImageCarouselAdapter.PopupImageVH {

        var sectionName: TextView? = null
        var editionName: TextView? = null
        var icon: AppCompatImageView? = null

        constructor(itemView: View, onClickListener: View.OnClickListener?) : super(itemView, onClickListener)

        /**
         * super.init runs first. If view is null, the three fields stay null, and every use of
         * them is null-safe.
         */
        override fun init(view: View?) {
            super.init(view)

            try {
                sectionName = view?.findViewById(R.id.item_template_sectionName)
                editionName = view?.findViewById(R.id.item_template_editionName)
                icon = view?.findViewById(R.id.item_template_icon)

                // Tags the icon with the remove-bookmark action and sends its clicks to the same
                // listener as the rows.
                icon?.setTag(com.sollario.reader_sdk.R.id.tag_itemAction, Action.ActionName.REMOVE_BOOKMARK)
                icon?.setOnClickListener(this@MyContentBrowserAdapter.mItemClickListener)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BookmarkViewHolder::class.java.simpleName, t))
            }
        }
    }
}
