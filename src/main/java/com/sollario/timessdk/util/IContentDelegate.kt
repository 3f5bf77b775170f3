/*
 * Most members forward to another, ending at a few roots: getPageCollection, getCurrentSection,
 * getPublishedEdition, handleAction, the placeholder getters and the two per-template bar heights.
 * Overriding a root changes every alias above it, while overriding a middle member cuts its
 * callers off from the roots below it. getWidth and getHeight take the whole display's metrics
 * from Resources.getSystem() and subtract these insets. For example, a 2000-pixel-high display
 * with a 120-pixel nav bar and an 80-pixel toolbar gives a height of 1800.
 */
package com.sollario.timessdk.util

import android.content.res.Resources
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * What a template page or reader needs from the screen that hosts it: the edition and section in
 * view, the room the bars take above and below a page, placeholder images and the handling of
 * actions. Hosts override what they know (the page collection or the current edition, the bars'
 * heights, ...); the other members, and the shorter forms pages call, follow from those.
 */
interface IContentDelegate {

    fun getPageCollection(): PageCollection? = null

    /**
     * With the default chain, the current edition is the page collection, and getEdition,
     * currentEdition and getCollection all end up there.
     */
    fun getCurrentEdition(): PageCollection? = getPageCollection()

    fun currentEdition(): PageCollection? = getCurrentEdition()

    fun getEdition(): PageCollection? = getCurrentEdition()

    fun getCollection(): PageCollection? = getPageCollection()

    fun getCurrentSection(): TemplateSection? = null

    fun currentSection(): TemplateSection? = getCurrentSection()

    fun getSection(): TemplateSection? = getCurrentSection()

    fun getTemplateSection(): TemplateSection? = getCurrentSection()

    fun getApplicationGuid(): String? = getAppIdentifier()

    /**
     * Null unless the current edition is a TemplateEdition.
     */
    fun getAppIdentifier(): String? = (getCurrentEdition() as? TemplateEdition)?.applicationGuid

    /** The app's short code, as share links carry it. */
    fun shortcode(): String? = getAppIdentifier()

    fun getPublishedEdition(editionGuid: String?): PublishedEdition? = null

    fun findPublishedEdition(editionGuid: String?): PublishedEdition? = getPublishedEdition(editionGuid)

    fun getPageIndex(pageGuid: String?): Int = getPageGroupIndex(pageGuid)

    /**
     * Returns -1 when the current edition is not a ReaderEdition or has no page groups;
     * getPageIndex passes a page guid here as a group id.
     */
    fun getPageGroupIndex(groupId: String?): Int =
        (getCurrentEdition() as? ReaderEdition)?.pageGroups?.getIndexForId(groupId) ?: -1

    fun dispatchActionParams(action: Action?) {
        // A null action is dropped before handleAction, which does nothing by default.
        if (action != null) handleAction(action)
    }

    fun handleAction(action: Action) {}

    /** An edition update asked for by a page (the "editionUpdate" view): handled as its action. */
    fun onEditionUpdate(action: Action?) {
        dispatchActionParams(action)
    }

    /** The fragment showing the page with the id; the delegate knows of none. */
    fun lookup(id: String?): BaseFragment? = null

    fun getVideoPlaceholderImage(): String? = null

    fun getVideoPlaceholder(): String? = getVideoPlaceholderImage()

    fun getGalleryPlaceholderImage(): String? = null

    fun getGalleryPlaceholder(): String? = getGalleryPlaceholderImage()

    /** The room the header (nav) bar takes above the page, for the page's template. */
    fun getNavBarHeightForTemplate(page: TemplatePage?): Int = 0

    fun getNavBarHeight(page: TemplatePage?): Int = getNavBarHeightForTemplate(page)

    fun getHeaderOffset(templatePage: TemplatePage?): Int = getNavBarHeight(templatePage)

    /** The room the footer bar (toolbar) takes below the page, for the page's template. */
    fun getToolbarHeightForTemplate(page: TemplatePage?): Int = 0

    fun getToolbarHeight(page: TemplatePage?): Int = getToolbarHeightForTemplate(page)

    /**
     * Nullable so an override can report no offset; the paddings turn null into 0.
     */
    fun getPageTopOffset(templatePage: TemplatePage?): Int? = getHeaderOffset(templatePage)

    fun getPageBottomOffset(templatePage: TemplatePage?): Int? = getToolbarHeight(templatePage)

    fun getPageHeight(templatePage: TemplatePage?): Int = getPageBottomOffset(templatePage) ?: 0

    /**
     * Top padding goes through getPageTopOffset, getHeaderOffset, getNavBarHeight and
     * getNavBarHeightForTemplate, and is 0 unless one of them is overridden.
     */
    fun getPaddingTop(page: TemplatePage?): Int = getPageTopOffset(page) ?: 0

    fun paddingTop(page: TemplatePage?): Int = getPaddingTop(page)

    fun topInset(page: TemplatePage?): Int = getPaddingTop(page)

    /**
     * Bottom padding follows getPageBottomOffset, getToolbarHeight and getToolbarHeightForTemplate
     * in the same way.
     */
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
