package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.R as EngineR
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.widget.ImageCarouselView
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.carousel.MyContentBrowserAdapter
import com.sollario.timessdk.ui.adapter.carousel.TemplatePageBrowserAdapter
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The thumbnail strip of the template reader's browsers. It shows pages (or, with
 * carouselContent="myContent", saved articles) in the template style: the style's background and
 * fonts, section separators, optional page titles, and headlines that shrink to fit their space.
 */
open class TemplateCarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageCarouselView(context, attrs) {

    private var styleSettings: StyleSettings? = null
    private var applyHeadlineResize = true
    private var separatorDecoration: RecyclerView.ItemDecoration? = null

    /** Whether the thumbnails show their pages' titles. */
    var showPageTitles: Boolean = true
        @JvmName("applyShowPageTitles") set(value) {
            field = value
            (adapter as? ImageCarouselAdapter)?.let {
                it.setShowPageTitles(value)
                it.notifyDataSetChanged()
            }
        }

    init {
        val styled = context.obtainStyledAttributes(attrs, R.styleable.TemplateCarouselView)
        val content = styled.getInt(R.styleable.TemplateCarouselView_carouselContent, CONTENT_PAGES)
        styled.recycle()
        setCarouselAdapter(createCarouselAdapter(content))
        addOnChildAttachStateChangeListener(object : OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                resizeHeadline(view)
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    /** The adapter for the kind of items shown. */
    open fun createCarouselAdapter(content: Int): ImageCarouselAdapter {
        return if (content == CONTENT_MY_CONTENT) MyContentBrowserAdapter(ImageOptions()) else TemplatePageBrowserAdapter(ImageOptions())
    }

    fun setShowPageTitles(show: Boolean) {
        showPageTitles = show
    }

    /** Styles the strip and its thumbnails (background colour, headline and subtitle fonts). */
    fun setStyle(style: StyleSettings?) {
        styleSettings = style
        try {
            style?.backgroundColour?.takeIf { it.isNotEmpty() }?.let { setBackgroundColor(Color.parseColor(it)) }
        } catch (e: IllegalArgumentException) {
            // a colour that does not parse keeps the layout's background
        }
        (adapter as? TemplatePageBrowserAdapter)?.let { pageAdapter ->
            pageAdapter.styleSettings = style
            val stylingManager = SdkManagerInstance.sdkManager?.readerManager?.stylingManager
            pageAdapter.titleFont = stylingManager?.getFont(style?.fonts?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.name)
            pageAdapter.subtitleFont = stylingManager?.getFont(style?.fonts?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.name)
            pageAdapter.notifyDataSetChanged()
        }
    }

    /** Whether headlines shrink (down to a minimum size) to fit their thumbnails. */
    fun setApplyHeadlineResize(apply: Boolean) {
        applyHeadlineResize = apply
        for (i in 0 until childCount) resizeHeadline(getChildAt(i))
    }

    private fun resizeHeadline(row: View) {
        val headline = row.findViewById<TextView>(EngineR.id.ps_carousel_headline) ?: return
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            headline,
            if (applyHeadlineResize) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )
    }

    /** Sections start at these positions: a separator is drawn before each. */
    override fun setSeparatorPositions(positions: MutableList<Int>?) {
        super.setSeparatorPositions(positions)
        separatorDecoration?.let { removeItemDecoration(it) }
        separatorDecoration = SeparatorDecoration(context, positions?.filter { it > 0 }).also { addItemDecoration(it) }
    }

    companion object {
        const val CONTENT_PAGES = 0
        const val CONTENT_MY_CONTENT = 1
    }
}
