package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.timessdk.ui.adapter.carousel.TemplateEditionBrowserAdapter

/**
 * The editions browser's strip: each edition with its pullouts, marking the edition being read
 * (and its pullout) and the pullouts opened before.
 */
class TemplateEditionCarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TemplateCarouselView(context, attrs) {

    override fun createCarouselAdapter(content: Int): ImageCarouselAdapter = TemplateEditionBrowserAdapter(ImageOptions())

    /** The pullouts opened before, by the position of their edition. */
    fun setPreviouslyOpened(previouslyOpened: SparseArray<ArrayList<Any>>?) {
        (adapter as? TemplateEditionBrowserAdapter)?.let {
            @Suppress("UNCHECKED_CAST")
            it.browsables = previouslyOpened as SparseArray<Any>?
            it.notifyDataSetChanged()
        }
    }

    /** The pullout (by name) of the selected edition that is being read, if any. */
    fun setPulloutSection(name: String?) {
        (adapter as? TemplateEditionBrowserAdapter)?.let {
            it.selectedSubPageName = name
            it.notifyDataSetChanged()
        }
    }
}
