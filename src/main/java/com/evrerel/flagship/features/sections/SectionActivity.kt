package com.evrerel.flagship.features.sections

import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.ScreenSize

/**
 * Host of section fronts (the main activity): gives the screen size the fronts lay out for, opens
 * sections and the links tapped on a front.
 */
interface SectionActivity {
    fun getScreenSize(): ScreenSize

    fun screenSize(): ScreenSize = getScreenSize()

    /** Opens the section with the given code (or URL) under the given title. */
    fun openSection(type: String?, section: String?)

    fun openSection(section: String?) = openSection(section, null)

    /** Opens a link tapped on the given page (articles with the page's other articles). */
    fun onLinkClicked(
        url: String,
        type: LinkType?,
        headline: String?,
        contentType: LinkType?,
        articles: PageBuilderAPIResponse,
        articleId: String?,
        meteringCode: String?,
        imageUrl: String?,
        isFromSearch: Boolean
    )
}
