/*
 * A base for section fragments. It reads the name, URL and shown page from arguments under
 * SingleSectionFrontFragment keys and derives a tracking name and event from getTracking. Taps are
 * routed to the host SectionActivity. Subclasses supply getTracking and may override the other
 * open members.
 */
package com.evrerel.flagship.features.sections

import androidx.fragment.app.Fragment
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.Tracking

/**
 * Base of the fragments that show one section: its name, tracking values, and the opening of
 * articles and labels tapped on it through the host (a SectionActivity).
 */
abstract class BaseSectionFragment : Fragment() {

    /** The section's title as its arguments give it. */
    open fun getSectionName(): String = arguments?.getString(SingleSectionFrontFragment.TITLE_KEY) ?: ""

    /**
     * The section URL is stored under BUNDLE_NAME_KEY.
     */
    open fun getSectionUrl(): String? = arguments?.getString(SingleSectionFrontFragment.BUNDLE_NAME_KEY)

    open fun getTracking(): Tracking? = null

    /** Shows the section from its top. */
    open fun scrollToTop() {
        // Scrolls only the fragment's root view. A subclass whose content scrolls in a child view
        // has to override this.
        view?.scrollTo(0, 0)
    }

    /** Called once the section's content is shown. */
    open fun onDataLoaded() {
        // Nothing is tracked when getTracking gives null or the fragment has no context. Tracking
        // null with section name "Sports" would give the event "section_view:Sports".
        getTracking()?.let { context?.let { c -> com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory.getTracker(c).track(it) } }
    }

    /** What the section's views are tracked as: the page name, else the section name. */
    fun getTrackingInfo(): String? = getTracking()?.pageName ?: getSectionName()

    /** The event a view of this section is tracked with. */
    fun getTrackEvent(): String = "section_view:" + (getTrackingInfo() ?: "")

    /** The page shown, as renderPage keeps it in the arguments. */
    fun shownPage(): PageBuilderAPIResponse? =
        arguments?.getSerializable(SingleSectionFrontFragment.SECTION_KEY) as? PageBuilderAPIResponse

    /** Opens a tapped article through the host, with the shown page (for its other articles). */
    open fun openArticle(article: Article, position: Int, additionalInfo: Map<String, String>?) {
        // A tap is ignored when the article has no URL or the host is not a SectionActivity.
        val url = article.url ?: return
        val host = activity as? SectionActivity ?: return
        // The headline and image URL come from additionalInfo. When no page is shown, an empty
        // PageBuilderAPIResponse is passed instead of null.
        host.onLinkClicked(
            url, article.linkType, additionalInfo?.get("headline"), article.offlineLinkType,
            shownPage() ?: PageBuilderAPIResponse(), null, article.accessLevel, additionalInfo?.get("imageUrl"), false
        )
    }

    /** Opens the section a tapped label leads to. */
    open fun navigateOnLabel(commercialNode: String) {
        (activity as? SectionActivity)?.openSection(commercialNode)
    }
}
