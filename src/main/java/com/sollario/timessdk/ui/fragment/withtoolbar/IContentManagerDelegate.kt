/*
 * Callbacks from the reader's content loading: contents, editions and header tabs arriving,
 * contents cleared, and PDF downloads asked for or cancelled; getContentOptions supplies the
 * options content is loaded with.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.BaseContent

/** Hears what the content side of the reader fetched, and gives the options it loads with. */
interface IContentManagerDelegate {
    fun getContentOptions(): ContentOptions?

    fun onContentsDownloaded()

    fun onEditionsDownloaded()

    fun onContentsCleared()

    fun onPDFDownloadRequested(pdfPaths: MutableList<PDFCache>?)

    fun onPDFDownloadCancelled()

    /**
     * Each tab pairs a title with a lead item and its list of items; the featured and headline
     * lists come alongside.
     */
    fun onHeaderTabLoad(a_featured: MutableList<BaseContent?>?, a_headlines: MutableList<BaseContent?>?, a_tabs: List<Tuple2<String?, Tuple2<BaseContent?, MutableList<BaseContent?>?>?>?>?)

    fun onHeaderTabLoadFeatured(a_items: MutableList<BaseContent?>?, a_id: String?)

    fun onHeaderTabLoadHeadlines(a_items: MutableList<BaseContent?>?, a_id: String?)

    fun onHeaderTabFavourites(a_favourites: MutableList<BaseContent?>?)
}
