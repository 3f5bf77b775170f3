/*
 * Picks a card layout for each page browser entry from its display name, builds view holders
 * styled from the fonts in StyleSettings, and labels each card with the page's date, name or
 * number. applyStyleSettings stores the settings and resolves four typefaces through the styling
 * manager. Holders created before it runs keep their earlier styling, because getViewHolder reads
 * styleSettings and mSecondaryFont only when a holder is created. Any failure while binding,
 * styling or looking up fonts is passed to ReaderManager.reportError instead of being thrown.
 */
package com.sollario.timessdk.ui.adapter.carousel

import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R

open class TemplatePageBrowserAdapter(options: ImageOptions) : ImageCarouselAdapter(options) {

    /**
     * Read by getViewHolder for the headline size, typeface and color, and for the page number
     * size.
     */
    var styleSettings: StyleSettings? = null
    /**
     * Resolved from the FONT_TITLE entry by applyStyleSettings; the subtitle font comes from
     * FONT_SUBTITLE in the same way.
     */
    var titleFont: Typeface? = null
    var subtitleFont: Typeface? = null
    var enabled:Boolean = true
    
    /**
     * Only PopupImageVH holders are labelled. The first non-null value wins, in the order date,
     * name, number: a page with no date and the name "A1" shows "A1".
     */
    override fun bindPageNumber(holder: RecyclerView.ViewHolder, layoutType: Int, translations: PSLanguageTranslations?, pageBrowserPage: PageBrowserPage?) {
        try {
            if (holder is PopupImageVH) {
                if (holder.pageNumber != null) {
                    if (mShowPageNumbers) {
                        holder.pageNumber.text = if (pageBrowserPage?.date != null) {
                            pageBrowserPage.date
                        } else if (pageBrowserPage?.name != null) {
                            pageBrowserPage?.name
                        } else {
                            pageBrowserPage?.number?.toString()
                        }
                    } else {
                        // Checking first avoids setting visibility again on a view that is already
                        // hidden.
                        if (holder.pageNumber.visibility != View.GONE) {
                            holder.pageNumber.visibility = View.GONE
                        }
                    }
                }
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, th))
        }
    }

    // View types: 1 edition page, 2 article, 3 advert, 4 pdf page, 5 article without image
    override fun getItemViewType(position: Int): Int {
        return try {
            // A bad index or a non-PageBrowserPage item throws here, so the catch block returns
            // the superclass's type instead.
            val page: PageBrowserPage = this.mList[position] as PageBrowserPage
            val pageType: String? = page.displayName
            if (pageType!=null) {
                when (pageType) {
                    "templateArticle" -> return if (PSUtils.isValidUrl(page.url)||mImageOptions.ignoreBrokenUrls) 2 else 5
                    "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> return 3
                    "page_pdf", "replica_pdf_page" -> return 4
                    else -> 1
                }
                // Display names that match no branch reach this line and get type 1.
                1
            } else {
                1
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            super.getItemViewType(position)
        }
    }

    override fun getLayout(viewType: Int): Int {
        // Type 1, and any type not listed, uses the layout without text.
        return when (viewType) {
            5 -> R.layout.item_template_articlepage_no_image
            2 -> R.layout.item_template_articlepage
            3 -> R.layout.item_template_advert
            4 -> R.layout.item_template_pdf
            else -> R.layout.item_template_articlepage_notext
        }
    }

    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Type 5 is always built as a PopupImageVH. Other types come from the superclass and get
        // styled only if they are PopupImageVH too.
        if (viewType==5) {
            holder = PopupImageVH(view, mItemClickListener)
        } else {
            holder = super.getViewHolder(view, viewType)
        }
        try {
            if (holder is PopupImageVH) {
                if (holder.headline!=null) {
                    // The secondary font is the default here. It is replaced below when the
                    // settings contain a headline font entry.
                    holder.headline.typeface = mSecondaryFont
                }
                if (holder.pageNumber!=null) {
                    holder.pageNumber.typeface = mSecondaryFont
                }
                styleSettings?.let { settings ->
                    val fonts = settings.fonts
                    if (fonts!=null) {
                        val headlineFont = fonts[TemplateConsts.TemplateFonts.FONT_HEADLINE]
                        if (headlineFont!=null) {
                            // One configured size is applied to both the headline and the page
                            // number; the TextView textSize setter takes scaled pixels.
                            val fontSize = headlineFont.size
                            if (holder.headline!=null)
                                holder.headline.textSize = fontSize.toFloat()
                            if (holder.headline!=null)
                                holder.headline.typeface = SdkManagerInstance.sdkManager?.readerManager?.stylingManager?.getFont(headlineFont.name)
                            // Color.parseColor throws on a malformed color string. In that case
                            // the page number size below is skipped, and the error is reported by
                            // the catch block.
                            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(holder.headline, "reader_text_primary", Color.parseColor(headlineFont.color))
                            if (holder.pageNumber!=null)
                                holder.pageNumber.textSize = fontSize.toFloat()
                        }
                    }
                }
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, th));
        }
        // The holder is returned even when styling failed partway, so the list still shows the
        // card.
        return holder
    }


    fun applyStyleSettings(styleSettings: StyleSettings?) {
        this.styleSettings = styleSettings
        try {
            // If any link in the manager chain is null, the font becomes null. If a lookup throws,
            // the fonts assigned before it keep their new values and the rest stay unchanged.
            mPrimaryFont = SdkManagerInstance.sdkManager?.readerManager?.stylingManager?.getFont(styleSettings?.fonts?.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)?.name)
            mSecondaryFont = SdkManagerInstance.sdkManager?.readerManager?.stylingManager?.getFont(styleSettings?.fonts?.get(TemplateConsts.TemplateFonts.FONT_SUBHEADLINE)?.name)
            titleFont = SdkManagerInstance.sdkManager?.readerManager?.stylingManager?.getFont(styleSettings?.fonts?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.name)
            subtitleFont = SdkManagerInstance.sdkManager?.readerManager?.stylingManager?.getFont(styleSettings?.fonts?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.name)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e));
        }
    }
}
