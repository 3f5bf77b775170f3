package com.evrerel.flagship.features.sections

import android.app.Activity
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.evrerel.flagship.features.sections.model.Section
import com.selrator.BaseApplication
import com.selrator.IMainApp
import rx.Observable

/**
 * Host of section fronts (the main activity): gives the screen size the fronts lay out for, opens
 * sections and the links tapped on a front; by default its fronts come from the app's configs.
 */
interface SectionActivity : PageManagerProvider {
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

    /** The page-builder feed of the app's config (its sections.sectionUrl), paged by the app's page factory. */
    override fun pageManagerObservable(): Observable<PageManager> {
        val config = ((this as Activity).application as IMainApp).configManager.appConfig
        val url = config.sections?.sectionUrl ?: config.sectionFronts?.sectionUrl ?: return Observable.empty()
        return Observable.just(PageManager(url, ((this as Activity).application as? BaseApplication)?.provideContentManager()?.pageFactory))
    }

    /** The top news pages: the page-builder sections of the sections bar config. */
    override fun observePages(): Observable<Array<Section>> {
        val bar = ((this as Activity).application as IMainApp).configManager.sectionsBarConfig
        val pages = bar?.sections.orEmpty()
            .filter { it.linkType == com.selrator.config.Section.Type.PAGE_BUILDER && it.sectionPath != null }
            .map { Section(it.sectionName, it.sectionPath) }
        return Observable.just(pages.toTypedArray())
    }
}
