package com.sollario.timessdk.util

import android.content.res.Resources
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * What a template page or reader needs from the screen that hosts it: the edition and section in
 * view, the room the bars take above and below a page, placeholder images and the handling of
 * actions. Hosts implement one member of each pair below (the page collection or the current
 * edition, the header offset or the toolbar height, ...); the other, and the shorter forms pages
 * call, follow from it.
 */
interface IContentDelegate {

    fun getPageCollection(): PageCollection? = getCurrentEdition()

    fun getCurrentEdition(): PageCollection? = getPageCollection()

    fun currentEdition(): PageCollection? = getCurrentEdition()

    fun getEdition(): PageCollection? = getCurrentEdition()

    fun getCollection(): PageCollection? = getPageCollection()

    fun getCurrentSection(): TemplateSection?

    fun currentSection(): TemplateSection? = getCurrentSection()

    fun getSection(): TemplateSection? = getCurrentSection()

    fun getTemplateSection(): TemplateSection? = getCurrentSection()

    fun getApplicationGuid(): String? = getAppIdentifier()

    fun getAppIdentifier(): String? = getApplicationGuid()

    /** The app's short code, as share links carry it. */
    fun shortcode(): String? = getAppIdentifier()

    fun getPublishedEdition(editionGuid: String?): PublishedEdition?

    fun findPublishedEdition(editionGuid: String?): PublishedEdition? = getPublishedEdition(editionGuid)

    fun getPageIndex(pageGuid: String?): Int = getPageGroupIndex(pageGuid)

    fun getPageGroupIndex(groupId: String?): Int = getPageIndex(groupId)

    fun dispatchActionParams(action: Action?) {
        if (action != null) handleAction(action)
    }

    fun handleAction(action: Action) {
        dispatchActionParams(action)
    }

    /** An edition update asked for by a page (the "editionUpdate" view): handled as its action. */
    fun onEditionUpdate(action: Action?) {
        dispatchActionParams(action)
    }

    /** The fragment showing the page with the id; the delegate knows of none. */
    fun lookup(id: String?): BaseFragment? = null

    fun getVideoPlaceholderImage(): String? = getVideoPlaceholder()

    fun getVideoPlaceholder(): String? = getVideoPlaceholderImage()

    fun getGalleryPlaceholderImage(): String? = getGalleryPlaceholder()

    fun getGalleryPlaceholder(): String? = getGalleryPlaceholderImage()

    /** The room the header bar takes above the page. */
    fun getHeaderOffset(templatePage: TemplatePage?): Int = getToolbarHeight(templatePage)

    fun getToolbarHeight(page: TemplatePage?): Int = getHeaderOffset(page)

    fun getToolbarHeightForTemplate(page: TemplatePage?): Int = getToolbarHeight(page)

    /** The room the footer bar takes below the page. */
    fun getNavBarHeight(page: TemplatePage?): Int = getPageBottomOffset(page) ?: 0

    fun getNavBarHeightForTemplate(page: TemplatePage?): Int = getNavBarHeight(page)

    fun getPageTopOffset(templatePage: TemplatePage?): Int? = getToolbarHeight(templatePage)

    fun getPageBottomOffset(templatePage: TemplatePage?): Int? = getNavBarHeight(templatePage)

    fun getPageHeight(templatePage: TemplatePage?): Int = getPageBottomOffset(templatePage) ?: 0

    fun getPaddingTop(page: TemplatePage?): Int = getPageTopOffset(page) ?: 0

    fun paddingTop(page: TemplatePage?): Int = getPaddingTop(page)

    fun topInset(page: TemplatePage?): Int = getPaddingTop(page)

    fun getPaddingBottom(page: TemplatePage?): Int = getPageBottomOffset(page) ?: 0

    fun paddingBottom(page: TemplatePage?): Int = getPaddingBottom(page)

    fun bottomInset(page: TemplatePage?): Int = getPaddingBottom(page)

    /** The sides of a page have no bars. */
    fun getMarginStart(page: TemplatePage?): Int = 0

    fun getMarginEnd(page: TemplatePage?): Int = 0

    /** The page's width: the screen's, less the side margins. */
    fun getWidth(page: TemplatePage?): Int =
        Resources.getSystem().displayMetrics.widthPixels - getMarginStart(page) - getMarginEnd(page)

    /** The page's height: the screen's, less the room the bars take. */
    fun getHeight(page: TemplatePage?): Int =
        Resources.getSystem().displayMetrics.heightPixels - getPaddingTop(page) - getPaddingBottom(page)
}
