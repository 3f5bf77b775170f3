package com.evrerel.flagship.features.sections

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView
import com.evrerel.flagship.features.sections.model.LinkType

/** A front's article taps as an Article; takes the section layout's link callback. */
interface OnArticleClickedListener : SectionLayoutView.OnArticleClickedListener {
    fun onArticleClicked(article: Article, position: Int, additionalInfo: Map<String, String>?)

    override fun onArticleClicked(url: String?, linkType: LinkType?, secondUrl: String?, secondLinkType: LinkType?, source: String?, flag: Boolean) {
        onArticleClicked(Article(url, linkType, secondUrl, secondLinkType, source, flag), -1, null)
    }
}

/** A front's breaking-news taps as a banner item; takes the section layout's URL callback. */
interface OnBreakingNewsClickedListener : SectionLayoutView.OnBreakingNewsClickedListener {
    fun onBreakingNewsClicked(item: BreakingNewsBannerItem?, itemIndex: Int)

    override fun onBreakingNewsClicked(url: String?) {
        onBreakingNewsClicked(if (url != null) BreakingNewsBannerItem(url) else null, 0)
    }
}

/** A front's live-video taps as a banner item; takes the section layout's URL callback. */
interface OnLiveVideoClickedListener : SectionLayoutView.OnLiveVideoClickedListener {
    fun onLiveVideoClicked(item: LiveVideoBannerItem?)

    override fun onLiveVideoClicked(url: String?) {
        onLiveVideoClicked(if (url != null) LiveVideoBannerItem(url) else null)
    }
}

/** A front's live blog taps as a banner item; takes the section layout's URL callback. */
interface OnLiveBlogClickedListener : SectionLayoutView.OnLiveBlogClickListener {
    fun onLiveBlogClicked(item: LiveBlogBannerItem)

    override fun onLiveBlogClicked(url: String?) {
        onLiveBlogClicked(LiveBlogBannerItem(url))
    }
}

/** A front's label taps: the label's target (a section). */
interface OnLabelClickedListener : SectionLayoutView.OnLabelClickListener

/** A front's taps on web links: title and URL of the page to show. */
interface WebClickListener : SectionLayoutView.WebClickListener {
    fun onWebLinkClick(title: String?, url: String?)
}
