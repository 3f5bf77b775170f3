/*
 * Backs a search results list where each row is chosen by the result's contentType: index labels,
 * section menu items, articles with a headline and thumbnail, and one trailing footer row.
 * getCount adds the footer while fewer than totalResults and fewer than 500 items are loaded.
 * Rendering that footer asks the host's SearchFragment for more results, passing the loaded count.
 * Row views are recycled through a holder tag for each type, and items is locked while its size
 * and row types are read.
 */
package com.evrerel.flagship.features.search

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.sollario.psreadersdkcontainer.ui.fragment.publication.SearchLoadMoreHost
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.content.search.SearchResultItem
import com.evrerel.flagship.features.nightmode.NightModeManager
import com.evrerel.text.TypefaceCache
import com.evrerel.view.CustomTypefaceSpan
import com.evrerel.view.ImageViewWithAnimatedIndicator
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import kotlin.math.min
import uk.co.deanwild.flowtextview.FlowTextView

class SearchAdapter(val context: Context, val imageLoader: AnimatedImageLoader) : BaseAdapter() {

    val items: ArrayList<SearchResultItem> = ArrayList()

    /**
     * When set, the footer shows this text instead of a spinner and no further page requests are
     * made.
     */
    var footerMessage: String? = null
    /**
     * Must be true, along with a non-null loadMoreHost, before a footer render calls doSearch.
     */
    var hasMore = false
    var loadMoreHost: SearchLoadMoreHost? = null

    val nightMode: NightModeManager = NightModeManager(context)

    val headlineTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_headline_font))

    val boldTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_bold_font))

    init {
        TypefaceCache.getTypeface(context, context.getString(R.string.search_results_blurb_font))

        val blurbfont = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_light_font))
        val timefont = TypefaceCache.getTypeface(context, context.getString(R.string.search_results_time_font))

        val isTimeAllCaps = context.resources.getBoolean(R.bool.search_results_timestamp_all_cap)

        val blurbTypefaceSpan : CustomTypefaceSpan? = blurbfont?.let { CustomTypefaceSpan(it) }
        val timeTypefaceSpan: CustomTypefaceSpan? = timefont?.let { CustomTypefaceSpan(it) }
    }

    /**
     * Only rows backed by an item are enabled, and the footer row never is, which is why
     * areAllItemsEnabled returns false.
     */
    override fun isEnabled(position: Int): Boolean {
        synchronized(items) {
            return position < items.size
        }
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * Holder tags cache a row's child views so recycled rows skip findViewById. A new tag is
     * created only when the recycled view carries no tag of that row's type.
     */
    class SectionLabelTag {
        lateinit var a: TextView
    }

    class SectionItemTag {
        lateinit var a: TextView
    }

    class ResultItemTag {
        lateinit var a: FlowTextView
        lateinit var b: ImageViewWithAnimatedIndicator
    }

    class FooterItemTag {
        lateinit var a: TextView
        lateinit var b: ProgressBar
    }

    @JvmField
    var inflater: LayoutInflater? = null

    /**
     * Created on first use and reused afterwards.
     */
    fun getInflater(): LayoutInflater {
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        return inflater!!
    }

    fun getSectionLabelView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: getInflater().inflate(R.layout.search_result_item_label, parent, false)

        var tag = convertView?.tag as? SectionLabelTag

        if (tag == null) {
            tag = SectionLabelTag()

            tag.a = view.findViewById(R.id.search_label)
            boldTypeface?.let { tag.a.typeface = it }

            view.tag = tag
        }

        val item = items[position]

        tag.a.text = if (item.headline == null) "" else item.headline

        return view
    }


    fun getSectionItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Night mode is read on every bind, so recycled rows pick up a changed setting.
        val nightMode = nightMode.settings.isNightModeEnabled()

        val view = convertView?: getInflater().inflate(R.layout.search_result_item_menu, parent, false)

        var tag: SectionItemTag? = null

        val t = convertView?.tag

        if (t != null && t is SectionItemTag) {
            tag = t
        }

        if (tag == null) {
            tag = SectionItemTag()

            tag.a= view.findViewById(R.id.search_menu_item)
            boldTypeface?.let { tag.a.setTypeface(it) }

            view.tag = tag
        }

        val item = items[position]

        tag.a.text = if (item.headline == null) "" else item.headline

        // At night, section items use the white headline color, while article rows use the
        // separate night color.
        context?.let {
            if (context != null && context.resources != null) {
                tag.a.setTextColor(
                    context
                    .resources
                    .getColor(
                        if(nightMode)
                            R.color.sf_module_headline_white
                        else
                            R.color.sf_module_headline))
            }
        }

        return view
    }

    companion object {
        /**
         * Shared by every SearchAdapter instance rather than kept per adapter; getCount and the
         * footer logic both compare against it.
         */
        var totalResults = 0
    }

    override fun getCount(): Int {
        // With no results, the list has a single footer row. Otherwise one footer row is added
        // while fewer than 500 items are loaded and not all results are in. For example,
        // totalResults 120 with 40 items gives 41 rows, 120 items gives 120, and 500 items gives
        // 500 even if more exist.
        return if (totalResults == 0) 1 else if (items.size < 500 && items.size != totalResults) items.size + 1 else items.size
    }

    override fun getItem(position: Int): Any? {
        return if (position < items.size) items[position] else null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // Equals the enum size, four, because getItemViewType returns enum ordinals; adding an
        // entry raises this count too.
        return ITEM_TYPE.values().size
    }

    /**
     * Items whose contentType matches neither marker are articles, and any position past the items
     * is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        synchronized(items) {
            if (position < items.size) {
                if ("LIST_ITEM_TYPE_INDEX" == items[position].contentType) {
                    return ITEM_TYPE.LIST_ITEM_TYPE_INDEX.ordinal
                } else if ("LIST_ITEM_TYPE_SECTION" == items[position].contentType) {
                    return ITEM_TYPE.LIST_ITEM_TYPE_SECTION.ordinal
                }
            }
            return if (position < items.size) ITEM_TYPE.LIST_ITEM_TYPE_ARTICLE.ordinal else ITEM_TYPE.LIST_ITEM_TYPE_FOOTER.ordinal
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var l: Int

        // Only the size read and the type dispatch run under the lock; l keeps that size for the
        // branches below.
        synchronized(items) {
            l = items.size
            if (position < l && items[position] != null) {
                if ("LIST_ITEM_TYPE_INDEX" == items[position].contentType) {
                    return getSectionLabelView(position, convertView, parent)
                } else if ("LIST_ITEM_TYPE_SECTION" == items[position].contentType) {
                    return getSectionItemView(position, convertView, parent)
                }
            }
        }

        if (position < l)  {

            val context = context
            val imageLoader = imageLoader
            val nightMode = nightMode.settings.isNightModeEnabled()
            var view = convertView
            var tag: ResultItemTag? = null

            if(view == null) {
                view = getInflater().inflate(R.layout.search_result_item, parent, false)
            } else {
                val t = convertView?.getTag()

                if (t != null) {
                    if (t is ResultItemTag) {
                        tag = t
                    }
                }
            }

            if (tag == null) {
                tag = ResultItemTag()
                tag.a = (view.findViewById(R.id.search_headline) as FlowTextView)
                tag.b = (view.findViewById(R.id.search_image) as ImageViewWithAnimatedIndicator)
                if(headlineTypeface != null) {
                    tag.a.setTypeface(headlineTypeface)
                }

                view.setTag(tag)
            }

            val title = items[position]

            // Headlines are parsed as HTML with flags 0, the legacy mode.
            tag.a.text = if (title.headline == null) "" else Html.fromHtml(title.headline, 0)

            if (!TextUtils.isEmpty(title.thumbUrl) ) {
                tag.b.visibility = ImageView.VISIBLE
                tag.b.setImageUrl(title.thumbUrl, imageLoader, true, tag.b.imageListener)
            } else {
                tag.b.visibility = ImageView.GONE
                // Rows without a thumbnail still get a null URL, so a recycled view is not left
                // bound to the previous item's thumbnail.
                tag.b.setImageUrl(null, imageLoader, true, tag.b.imageListener)
            }
            if (context.getResources() != null) {
                if(tag.a != null) {
                    tag.a.setTextColor(if(nightMode) context.getColor(R.color.sf_module_headline_night) else context.getColor(R.color.sf_module_headline) )
                }
            }
            return view
        }

        // Showing the footer while more results exist requests the next page.
        val loadPage = l < totalResults && l < 500 && footerMessage == null
        // Take totalResults 120 with a host set and hasMore true. With 40 loaded items this calls
        // doSearch(40, 40), and with 25 it calls doSearch(25, 25), because only the first argument
        // is capped at 40.
        if (loadPage) {
            val total = items.size
            if (loadMoreHost != null && hasMore) {
                (loadMoreHost!!.fragment as SearchFragment).doSearch(min(l, 40), total.toLong())
            }
        }

        var view = convertView
        var tag: FooterItemTag? = null

        if (view == null) {
            view = getInflater().inflate(R.layout.search_result_item_loading, parent, false)
        } else {
            val t = convertView?.getTag()
            if (t != null) {
                if (t is FooterItemTag) {
                    tag = t
                }
            }
        }
        // The footer view does not store this tag, so it is looked up again on every bind.
        if (tag == null) {
            tag = FooterItemTag()
            tag.a = view.findViewById(R.id.message)
            tag.b = view.findViewById(R.id.progress)
        }
        // The footer shows the message when one is set and the spinner while a page may be
        // requested. It shows neither once all results or 500 items are loaded.
        if (footerMessage != null) {
            tag.a.text = footerMessage
            tag.a.visibility  = View.VISIBLE
            tag.b.visibility  = View.GONE
        } else if (!loadPage) {
            tag.a.visibility  = View.GONE
            tag.b.visibility = View.GONE
        } else {
            tag.a.visibility = View.GONE
            tag.b.visibility  = View.VISIBLE
        }
        return view
    }

    interface LoadMore {

    }

    /**
     * The ordinals serve as view type ids, so they must stay below getViewTypeCount.
     */
    enum class ITEM_TYPE {
        LIST_ITEM_TYPE_INDEX,
        LIST_ITEM_TYPE_SECTION,
        LIST_ITEM_TYPE_ARTICLE,
        LIST_ITEM_TYPE_FOOTER
    }
}
