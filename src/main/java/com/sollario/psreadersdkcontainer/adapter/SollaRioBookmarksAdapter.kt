/*
 * Extends the SDK bookmarks adapter with handling for TemplatePage bookmarks. For these it chooses
 * an article layout, a thumbnail from article assets or the page image, a title from the page,
 * edition or article dates, and a label from the headline or edition name. PopupPage and
 * BaseReaderPage get their own labels, and all other content goes to the base class. Edition
 * lookups go through the base editionsByGuid map, and editionTitle also consults
 * publishedEditionCache.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.text.Html
import android.text.TextUtils
import app.ui.clicks.ClickRouter
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.spreedinc.providers.talrotia.ladailynews.R
import java.util.Calendar
import java.util.Date
import java.util.HashMap

open class SollaRioBookmarksAdapter(clickRouter: ClickRouter?) : BookmarksAdapter(clickRouter, null, null) {
    /**
     * Any error while setting the title is printed, and the text view keeps its previous text.
     */
    final override fun bindBookmarkTitle(holder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (holder is BookmarkViewHolder && holder.textView != null) {
                // Calls this class's pageLabel, which is overridden below, for the title text.
                holder.textView!!.text = pageLabel(content)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    final override fun getItemViewType(position: Int): Int {
        // Article and multi-article templates map to type 3. Every other TemplatePage maps to type
        // 1, and all other content uses the base type.
        val item = items[position]
        if (item is TemplatePage) {
            // Article bookmarks (view type 3) get their own layout
            return if (item.originalTemplateName == "templateArticle" || item.originalTemplateName == "templateMultiArticles") {
                3
            } else {
                1
            }
        }
        return super.getItemViewType(position)
    }

    final override fun getLayout(viewType: Int): Int {
        return if (viewType == 3) R.layout.ps_item_bookmark_feedarticle else super.getLayout(viewType)
    }

    final override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(contentViewHolder, position)
        try {
            if (contentViewHolder is BookmarkViewHolder) {
                // When there is no timestamp view the fallback color is 0, and applyImageTint
                // still receives the null view.
                val colorOrBlack = contentViewHolder.timeStamp?.currentTextColor ?: 0
                ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(
                    contentViewHolder.timeStamp,
                    "reader_icon_primary",
                    colorOrBlack
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * For TemplatePage the order of sources is: the first article's lead image or video, then its
     * first video, then its first image; for webview templates, the page thumbnail; after that the
     * page JPG endpoint and then thumbnailUrl. An empty string means that none was found.
     */
    final override fun thumbnailUrl(content: BaseContent?): String? {
        if (content is TemplatePage) {
            val pageContent = content
            // Defaults to full resolution when no SDK manager is available.
            val savedAtLowRes = SdkManagerInstance.sdkManager?.isLowResEdition(pageContent.editionGuid) ?: false
            var thumbnail: String? = null

            when (pageContent.originalTemplateName) {
                "templateArticle", "page_pdf", "replica_pdf_page" -> {
                    // If article template, pick lead asset or first video or first image
                    val articles = pageContent.fullArticles
                    if (!articles.isNullOrEmpty()) {
                        val template = articles.firstOrNull()
                        template?.let { templateArticle ->
                            var url: String? = null
                            if (TextUtils.isEmpty(url)) {
                                // Only TemplateImage and TemplateVideo lead assets give a URL
                                // here. Any other type leaves url empty for the video and image
                                // fallback below.
                                val leadAsset: IContent? = templateArticle.leadAsset
                                if (leadAsset is TemplateImage) {
                                    url = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                        leadAsset.image,
                                        leadAsset.imageSmall,
                                        savedAtLowRes,
                                        pageContent.editionGuid
                                    )
                                } else if (leadAsset is TemplateVideo) {
                                    url = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                        leadAsset.videoImageUrl,
                                        leadAsset.videoImageUrlSmall,
                                        savedAtLowRes,
                                        pageContent.editionGuid
                                    )
                                }
                            }
                            if (TextUtils.isEmpty(url)) {
                                // Videos are tried before images, and only index 0 of each is
                                // used.
                                if (templateArticle.videos != null && templateArticle.videos.size > 0) {
                                    url = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                        templateArticle.videos[0].videoImageUrl,
                                        templateArticle.videos[0].videoImageUrlSmall,
                                        savedAtLowRes,
                                        pageContent.editionGuid
                                    )
                                } else if (templateArticle.images != null && templateArticle.images.size > 0) {
                                    url = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                        templateArticle.images[0].image,
                                        templateArticle.images[0].imageSmall,
                                        savedAtLowRes,
                                        pageContent.editionGuid
                                    )
                                }
                            }
                            thumbnail = url
                        }
                    }
                }

                "templateWebview" -> thumbnail = pageContent.thumbnailUrl
            }

            // Fall back to the page image, then to the page thumbnail
            if (TextUtils.isEmpty(thumbnail)) {
                // A page with an iosPid takes priority over its own thumbnailUrl. Index 0 is
                // passed as the image variant.
                if (!TextUtils.isEmpty(pageContent.iosPid)) {
                    return SdkManagerInstance.sdkManager?.readerManager?.endpointManager?.getPageJpgEndpoint(
                        pageContent.iosPid,
                        pageContent.isEncrypted,
                        0
                    ).toString()
                } else if (!TextUtils.isEmpty(pageContent.thumbnailUrl)) {
                    return pageContent.thumbnailUrl ?: ""
                }
                // An empty string, not null, signals that no image was found.
                return ""
            }
            return thumbnail
        }
        return super.thumbnailUrl(content)
    }

    /**
     * The order is: the page's own date through formatDateString, then the edition found by
     * editionsByGuid, then the first article's publishDatetime. If none of these applies, the base
     * title is used.
     */
    final override fun editionTitle(content: BaseContent?): String {
        if (content is TemplatePage) {
            val pageContent = content
            if (!TextUtils.isEmpty(pageContent.date)) {
                val formattedDate = SdkManagerInstance.sdkManager?.formatDateString(pageContent.date)
                if (formattedDate != null) {
                    return formattedDate
                } else {
                    return pageContent.date ?: ""
                }
            } else {
                var edition: PageCollection? = null
                if (editionsByGuid != null) {
                    edition = editionsByGuid!![pageContent.editionGuid] as PageCollection?
                }

                if (edition != null) {
                    // If a cached PublishedEdition exists, check against that first
                    if (edition is TemplateEdition) {
                        // The key is the guid string followed by the epoch number, so guid "abc"
                        // with epoch 1700000000000 gives "abc1700000000000".
                        val key = pageContent.editionGuid + edition.epochPubDate
                        val publishedEdition: PublishedEdition? = if (publishedEditionCache.containsKey(key)) publishedEditionCache[key] else null
                        // With no cached entry, the edition's epoch milliseconds are formatted,
                        // and that result is returned even when it is empty. In that case
                        // edition.date is never consulted.
                        if (publishedEdition == null) {
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = edition.epochPubDate
                            return displayDateFormat?.format(calendar.time) ?: ""
                        } else {
                            val publishedDate = publishedEdition.date ?: ""
                            try {
                                // A null sourceDateFormat skips to the edition.date check below,
                                // while a thrown parse error goes to the cleaned fallback.
                                val publishedDateObject: Date? = sourceDateFormat?.parse(publishedDate)
                                if (publishedDateObject != null) {
                                    return displayDateFormat?.format(publishedDateObject) ?: ""
                                }
                            } catch (ignore: Throwable) {
                                try {
                                    // Keep only the part before " - "
                                    // Remove the st/th/nd/rd suffix when parsing the date
                                    val cleanedDate =
                                        (if (publishedDate.contains(" - ")) publishedDate.split(" - ")
                                            .dropLastWhile { it.isEmpty() }
                                            .toTypedArray()[0] else publishedDate).replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 ")


                                    // The cleaned text is the part before the first " - ", with
                                    // "21st " turned into "21 " so that fallbackDateFormat can
                                    // parse it. On failure, control continues to edition.date.
                                    val extractDate = fallbackDateFormat?.parse(cleanedDate)
                                    if (extractDate != null) {
                                        return displayDateFormat?.format(extractDate) ?: ""
                                    }
                                } catch (ignore: Throwable) {
                                }
                            }
                        }
                    }

                    // If the edition has a date, return it reformatted
                    if (!TextUtils.isEmpty(edition.date)) {
                        // reformatDate returning null falls back to the raw date string.
                        val date = SdkManagerInstance.sdkManager?.reformatDate(edition.date)
                        if (date != null) {
                            return date
                        } else {
                            return edition.date ?: ""
                        }
                    }
                }
                // Only the first article's publishDatetime is used.
                if (pageContent.fullArticles != null && pageContent.fullArticles.size > 0) {
                    val article = pageContent.fullArticles.firstOrNull()
                    val date = SdkManagerInstance.sdkManager?.reformatDate(article?.publishDatetime)
                    if (date != null) {
                        return date
                    } else {
                        return article?.publishDatetime ?: ""
                    }
                }
            }
        }
        return super.editionTitle(content)
    }

    /**
     * TemplatePage is checked before BaseReaderPage, so a page matching both takes the
     * TemplatePage branch. Article templates use the first article's headline, and other templates
     * use the name of a ReaderEdition found by guid. Any case that gives no value falls through to
     * the base label.
     */
    final override fun pageLabel(content: BaseContent?): String? {
        if (content is TemplatePage) {
            val pageContent = content
            if (pageContent.originalTemplateName == "templateArticle" || pageContent.originalTemplateName == "templateMultiArticles") {
                // If article template, pick title
                val articles = pageContent.fullArticles
                if (articles != null) {
                    val template = articles[0]
                    if (template?.headline != null) {
                        return template.headline
                    }
                }
            } else {
                if (editionsByGuid != null && (editionsByGuid!!).containsKey(pageContent.editionGuid)) {
                    val edition = editionsByGuid!![pageContent.editionGuid]
                    if (edition is ReaderEdition) {
                        return edition.name
                    }
                }
            }
        } else if (content is PopupPage) {
            // Remove any HTML tags
            val name = content.getDisplayName() ?: content.getName()
            return if (name != null) {
                // Decoded twice so HTML that was itself escaped, such as "&lt;b&gt;", is first
                // turned into tags and then stripped.
                Html.fromHtml(Html.fromHtml(name, 0).toString(), 0).toString()
            } else {
                super.pageLabel(content)
            }
        } else if (content is BaseReaderPage) {
            // Non-template reader pages are labeled with the publication name of their edition,
            // not with the edition name.
            if (editionsByGuid?.containsKey(content.editionGuid) == true) {
                val edition = editionsByGuid!![content.editionGuid]
                if (edition is ReaderEdition) {
                    return edition.publicationName
                }
            }
        }
        return super.pageLabel(content)
    }

    /**
     * Keyed by edition guid followed by epochPubDate. Entries are only read in editionTitle.
     */
    val publishedEditionCache: HashMap<String, PublishedEdition> = HashMap()
}
