/*
 * Shows the list of editions in a RecyclerView. When `enabled` is set, each row is a nested row:
 * an upper-cased date title over a container that holds one content view for the page and one for
 * each of its sub pages. Each content view is marked "now reading", "opened" (when a matching
 * entry exists in `browsables` for that row's position) or darkened with no label.
 * `initImageOptions` loads the styling manager and the two labels that binding later shows.
 * `getViewHolder` applies template fonts and colours to the holders. `onBindViewHolder` inflates,
 * styles and binds the child views itself on every bind, through `getLayout`, `getViewHolder` and
 * `doBindForViewHolder`.
 */
package com.sollario.timessdk.ui.adapter.carousel

import android.graphics.Color
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter.PopupImageVH
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.styling.IStylingManager
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Extended adapter for template editions.
 */
open class TemplateEditionBrowserAdapter(options: ImageOptions) :
    TemplatePageBrowserAdapter(options) {

    /**
     * Assigned in `initImageOptions` from the SDK's reader manager, and used in `getViewHolder` to
     * turn template font names into typefaces.
     */
    @JvmField
    var stylingManager: IStylingManager? = null

    /**
     * Maps the three nested view types to their layouts and passes any other type to the parent.
     * For example, type 5 gives `item_template_edition_content` and type 6 gives its selected
     * variant.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            NESTED_TYPE -> {
                R.layout.item_template_nested_page
            }
            NESTED_SUB_PAGE_TYPE_DEFAULT -> {
                R.layout.item_template_edition_content
            }
            NESTED_SUB_PAGE_TYPE_SELECTED -> {
                R.layout.item_template_edition_content_selected
            }
            else -> {
                super.getLayout(viewType)
            }
        }
    }

    /**
     * Ignores `position`: every row is `NESTED_TYPE` (4) while `enabled` is true, otherwise 1,
     * which the parent then lays out and binds. If anything throws, the catch falls back to the
     * parent's view type.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            return if (enabled) {
                NESTED_TYPE
            } else {
                1
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return super.getItemViewType(position)
        }
    }

    /**
     * Keyed by adapter position. Each value is read in `hasBrowsable` as an
     * `ArrayList<IBrowsable>`, so a value of any other class makes that lookup fail and report
     * false.
     */
    @JvmField
    var browsables: SparseArray<Any>? = null

    /**
     * Returns true when the list stored for `position` holds an entry whose `id` equals the page
     * key. With a null `browsables` map or no entry at that position, the loop never runs and the
     * result is false. For example, with an empty `meta` and `id` "p1", an entry with id "p1"
     * gives true.
     */
    fun hasBrowsable(position: Int, page: PageBrowserPage): Boolean {
        try {
            var arrayList: ArrayList<IBrowsable>? = null
            browsables?.apply {
                arrayList = get(position, null) as ArrayList<IBrowsable>?
            }
            // A non-empty `meta` takes precedence over the page `id` as the key to match.
            val id = if (!TextUtils.isEmpty(page.meta)) {
                page.meta
            } else {
                page.id
            }
            var browsable: IBrowsable? = null
            arrayList?.apply {
                for (entry in this) {
                    if (id == entry.id) {
                        browsable = entry
                        break
                    }
                }
            }
            return browsable != null
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
            // Any failure is reported and treated as "no browsable", so the row is drawn darkened
            // with no label.
            return false
        }
    }

    /**
     * Shown in the status slot of the entry currently being read. Stays null if `initImageOptions`
     * found no application context.
     */
    @JvmField
    var nowReadingLabel: String? = null
    /**
     * Shown in the status slot of entries that `hasBrowsable` finds.
     */
    @JvmField
    var openedLabel: String? = null
    /**
     * Runs the parent setup first, then pulls the styling manager and both labels from the SDK
     * manager. If the SDK manager or its context is null, the labels are left unchanged.
     */
    override fun initImageOptions(options: ImageOptions?) {
        super.initImageOptions(options)
        stylingManager = SdkManagerInstance.sdkManager?.readerManager?.stylingManager
        SdkManagerInstance.sdkManager?.readerManager?.applicationContext?.apply {
            nowReadingLabel = getString(R.string.browser_editions_nowReading)
            openedLabel = getString(R.string.browser_editions_opened)
        }
    }

    /**
     * When this is empty, the selected row marks its main page as now reading. When it is set,
     * only the sub page whose `name` equals it gets that mark.
     */
    @JvmField
    var selectedSubPageName: String? = null

    /**
     * `NESTED_TYPE` gets a `NestedViewHolder` whose title is styled with the template's title
     * font. Every other type gets the parent's holder, with its headline and page number styled.
     * If styling throws, the error is reported and the holder is still returned, partly styled.
     */
    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == NESTED_TYPE) {
            val vh = NestedViewHolder(view, mItemClickListener)
            try {
                vh.apply {
                    title?.typeface = mPrimaryFont
                    title?.visibility = View.VISIBLE
                    // `Color.parseColor` throws `IllegalArgumentException` on an unknown colour
                    // string. The catch below then reports it, and the font styling that follows
                    // is skipped.
                    title?.setBackgroundColor(
                        Color.parseColor(styleSettings?.backgroundColor)
                    )

                    styleSettings?.apply {
                        fonts?.let {
                            // Size, colour and font name come from the template's title font
                            // entry, if it has one.
                            val font = it[TemplateConsts.TemplateFonts.FONT_TITLE]
                            font?.apply {
                                title?.typeface = stylingManager?.getFont(fontName)
                                title?.setTextColor(Color.parseColor(color))
                                title?.textSize = size
                            }
                        }
                    }
                }
            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        throwable
                    )
                )
            }
            return vh
        } else {
            // Always asks the parent for type 2, so both sub page types (5 and 6) get the same
            // parent holder class. Only the inflated layout differs.
            val vh = super.getViewHolder(view, 2)
            try {
                if (vh is PopupImageVH) {
                    vh.apply {
                        headline?.typeface = mSecondaryFont
                        pageNumber?.typeface = mSecondaryFont

                        styleSettings?.apply {
                            fonts?.let {
                                val font = it[TemplateConsts.TemplateFonts.FONT_HEADLINE]
                                font?.apply {
                                    headline?.textSize = size
                                    headline?.typeface = stylingManager?.getFont(fontName)
                                    // The template colour is applied through the reader's styling
                                    // manager under the `reader_text_primary` key rather than set
                                    // on the view directly.
                                    ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(
                                        headline,
                                        "reader_text_primary",
                                        Color.parseColor(color)
                                    )
                                }
                            }
                        }

                        pageNumber?.typeface = mSecondaryFont

                        styleSettings?.apply {
                            fonts?.let {
                                // The page number view uses the sub-headline font entry, because
                                // here it holds the status label, not a page number.
                                val font = it[TemplateConsts.TemplateFonts.FONT_SUBHEADLINE]
                                font?.apply {
                                    pageNumber?.typeface = stylingManager?.getFont(fontName)
                                    ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(
                                        pageNumber,
                                        "reader_text_primary",
                                        Color.parseColor(color)
                                    )
                                    pageNumber?.textSize = size
                                }
                            }
                        }

                    }
                }
            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        throwable
                    )
                )
            }
            return vh
        }
    }

    /**
     * Adds the nested row's date title and child container to the parent holder's views.
     */
    inner class NestedViewHolder(
        itemView: View,
        listener: View.OnClickListener?
    ) : PopupImageVH(itemView, listener) {

        @JvmField
        var title: AppCompatTextView? = null
        @JvmField
        var container: ViewGroup? = null

        /**
         * Calls the parent's `init` first so its fields are bound, then finds the nested views.
         * Either one stays null if the layout lacks that id.
         */
        override fun init(itemView: View?) {
            super.init(itemView)
            title = itemView?.findViewById(R.id.item_nested_title)
            container = itemView?.findViewById(R.id.item_nested_container)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            if (holder is NestedViewHolder) {
                // An item that is not a `PageBrowserPage` throws here. The error is reported and
                // the row is left unbound.
                val item = mList[position] as PageBrowserPage
                //Check if we have a page date.
                if (!TextUtils.isEmpty(item.date)) {
                    holder.title?.apply {
                        text = item.date.uppercase()
                        visibility = View.VISIBLE
                        // The selected row uses the title font, and other rows use the subtitle
                        // font. Each falls back to the adapter's primary or secondary font when
                        // the template font is null.
                        typeface = if (mSelectedPage == position) {
                            titleFont ?: mPrimaryFont
                        } else {
                            subtitleFont ?: mSecondaryFont ?: mPrimaryFont
                        }
                    }
                } else {
                    holder.title?.apply {
                        // The title is hidden when there is no date; the dated branch above makes
                        // it visible again when a recycled holder is bound to a dated page.
                        visibility = View.GONE
                    }
                }

                holder.container?.apply {
                    // Rows are recycled, so child views from the previous binding must be removed.
                    // Otherwise they would pile up under the new date.
                    removeAllViews()
                }

                // For example, with `mSelectedPage` 3 the row at position 3 inflates the selected
                // layout (type 6), and every other row inflates the default one (type 5).
                val subView = getLayout((if (mSelectedPage == position) NESTED_SUB_PAGE_TYPE_SELECTED else NESTED_SUB_PAGE_TYPE_DEFAULT))
                val childView = LayoutInflater.from(holder.itemView.context)
                    .inflate(subView, holder.container, false)

                var darkeningLayer = childView?.findViewById<View>(R.id.darkenerBox)

                // A new child holder is built on every bind. It is never recycled by the
                // RecyclerView, only placed inside the container.
                val dynamicHolder = getViewHolder(childView!!, if (mSelectedPage == position) NESTED_SUB_PAGE_TYPE_SELECTED else NESTED_SUB_PAGE_TYPE_DEFAULT)
                doBindForViewHolder(dynamicHolder, position, item)
                if (dynamicHolder is PopupImageVH) {
                    dynamicHolder.apply {
                        headline?.setLines(1)

                        // Status rule for the main page. The selected row with no chosen sub page
                        // shows the now-reading label under the darkener. A page with no browsable
                        // is darkened with its label cleared. Otherwise the darkener is hidden and
                        // the opened label is shown.
                        if (mSelectedPage == position == true && TextUtils.isEmpty(selectedSubPageName)) {
                            darkeningLayer?.visibility = View.VISIBLE
                            pageNumber?.apply {
                                text = nowReadingLabel
                                visibility = View.VISIBLE
                            }
                        } else if (!hasBrowsable(position, item)) {
                            darkeningLayer?.visibility = View.VISIBLE
                            pageNumber?.apply {
                                text = ""
                                // `INVISIBLE` rather than `GONE`, so the empty label still takes
                                // up its space.
                                visibility = View.INVISIBLE
                            }
                        } else {
                            darkeningLayer?.visibility = View.INVISIBLE
                            pageNumber?.apply {
                                text = openedLabel
                                visibility = View.VISIBLE
                            }
                        }
                    }
                }

                // The main page is added first, then the sub pages follow in list order.
                holder.container?.addView(dynamicHolder.itemView)

                if (item.subPages != null && item.subPages.isNotEmpty()) {

                    item.subPages.forEach { subChild ->

                        //Add a holder for each sub page with its status text.
                        val childH = getLayout((if (mSelectedPage == position) NESTED_SUB_PAGE_TYPE_SELECTED else NESTED_SUB_PAGE_TYPE_DEFAULT))
                        val childViewH = LayoutInflater.from(holder.itemView.context)
                            .inflate(childH, holder.container, false)
                        val dynamicHolderH = getViewHolder(childViewH!!, if (mSelectedPage == position) NESTED_SUB_PAGE_TYPE_SELECTED else NESTED_SUB_PAGE_TYPE_DEFAULT)
                        // Sub pages are bound with their parent row's position, so `hasBrowsable`
                        // searches the same position's list and matches on the sub page's own
                        // `meta` or `id`.
                        doBindForViewHolder(dynamicHolderH, position, subChild)
                        // Points the darkener at this sub page's view, so the status branch below
                        // affects only this child.
                        darkeningLayer = childViewH.findViewById<View>(R.id.darkenerBox)

                        if (dynamicHolderH is PopupImageVH) {
                            dynamicHolderH.apply {
                                headline?.setLines(1)

                                // A sub page is marked now reading only when its row is selected,
                                // a sub page name is set and its `name` equals that name. For
                                // example, with "Sports" selected, only the "Sports" sub page of
                                // the selected row gets the label.
                                if (mSelectedPage == position == true && !TextUtils.isEmpty(
                                        selectedSubPageName
                                    ) && subChild.name == selectedSubPageName
                                ) {
                                    darkeningLayer?.visibility = View.VISIBLE
                                    pageNumber?.apply {
                                        text = nowReadingLabel
                                        visibility = View.VISIBLE
                                    }
                                } else if (!hasBrowsable(position, subChild)) {
                                    darkeningLayer?.visibility = View.VISIBLE
                                    pageNumber?.apply {
                                        text = ""
                                        visibility = View.INVISIBLE
                                    }
                                } else {
                                    darkeningLayer?.visibility = View.INVISIBLE
                                    pageNumber?.apply {
                                        text = openedLabel
                                        visibility = View.VISIBLE
                                    }
                                }
                            }
                        }

                        holder.container?.addView(dynamicHolderH.itemView)
                    }
                }
            } else { //Standard Binding
                // Rows that are not nested (view type 1 while `enabled` is false) use the parent's
                // binding unchanged.
                super.onBindViewHolder(holder, position)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Leaves the page number view alone, since in this adapter it holds only the status label set
     * in `onBindViewHolder`.
     */
    override fun bindPageNumber(
        holder: RecyclerView.ViewHolder,
        position: Int,
        translations: PSLanguageTranslations?,
        page: PageBrowserPage?
    ) {
        //Do nothing.
        //Overridden so the default page number binding is skipped.
    }

    companion object {
        /**
         * `getLayout` and `getViewHolder` check for these values before falling back to the
         * parent's types.
         */
        const val NESTED_TYPE = 4

        const val NESTED_SUB_PAGE_TYPE_DEFAULT =
            5 //"item_template_edition_content" - default subpage
        const val NESTED_SUB_PAGE_TYPE_SELECTED =
            6 //"item_template_edition_content_selected" - subpage selected
    }

}
