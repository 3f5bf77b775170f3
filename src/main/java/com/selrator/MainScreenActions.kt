/*
 * Most members are abstract and are left to the main screen to implement. The defaults at the end
 * turn richer requests into calls to openSection or openArticles, so overriding those two also
 * changes the defaults. The content manager getters return scalar observables, which emit one
 * value and then complete.
 */
package com.selrator

import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.selrator.config.Section
import com.selrator.content.ContentManager
import rx.internal.util.ScalarSynchronousObservable

/**
 * What the main screen offers the screens it hosts (fronts, menu, alerts, Your News): opening
 * articles, sections and videos, following topics, its content managers and section fragments.
 */
interface MainScreenActions {
    fun openArticle(articleUrl: String)

    /** Opens the article at [position] of [urls], with the others to swipe to. */
    fun openArticles(position: Int, title: String?, urls: ArrayList<String>)

    fun openBreakingNews(url: String)

    fun openLiveVideo(url: String?)

    /** A section picked in the sections menu that is no section front (web, e-newspaper, games, ...). */
    fun onSectionSelected(section: Section)

    fun openSection(type: String?, section: String?)

    fun logException(exception: Throwable?)

    fun isTopicFollowed(topicId: String?): Boolean

    fun toggleTopic(topicId: String?)

    /** Opens the Your News topic picker. */
    fun showTopicFilter(isUserInitated: Boolean)

    fun trackTrendingGameTap()

    fun getContentManagerObservable(): ScalarSynchronousObservable<ContentManager>

    fun getSectionContentManagerObservable(): ScalarSynchronousObservable<ContentManager>

    fun getSectionFragmentFactory(): DefaultSectionFragmentFactory

    /** A page-builder item of a front that leads to a section front: that section is shown. */
    fun openPageBuilderItem(
        pageBuilderId: String,
        linkType: LinkType?,
        analyticsEventPageSection: String,
        linkTypeTransition: LinkType?,
        extras: PageBuilderAPIResponse?,
        analyticsEventSourceName: String?,
        analyticsEventName: String?,
        analyticsEventPositionSection: String?,
        calledFromPageBuilders: Boolean
    ) {
        // The default uses only the id and the page section. Implementers override it when they
        // need link types, extras or analytics fields.
        openSection(pageBuilderId, analyticsEventPageSection)
    }

    /** Opens the story at [itemIndex] of a section's trending stories (their urls), with the others. */
    fun openArticleAt(itemIndex: Int, sectionFront: String?, trendingSectionKeys: ArrayList<*>?) {
        // A null list returns without opening anything. Null items are dropped and the rest are
        // turned into strings. For example, ["a", null, "b"] gives ["a", "b"], so itemIndex 1
        // opens "b", because indices count after the nulls are dropped.
        val urls = trendingSectionKeys?.mapNotNull { it?.toString() } ?: return
        // An index outside the list opens nothing, and that includes any index on an empty list.
        if (itemIndex in urls.indices) {
            openArticles(itemIndex, sectionFront, ArrayList(urls))
        }
    }

    /** Opens a section front from an event (a link, a label, ...). */
    fun openSectionFront(event: String, sectionFront: String) {
        // The event is not read; the front opens with a null second argument.
        openSection(sectionFront, null)
    }
}
