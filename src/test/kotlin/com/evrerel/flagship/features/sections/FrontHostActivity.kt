/*
 * Provides a minimal activity that section-front fragments can be attached to in Robolectric
 * tests. onCreate gives it one FrameLayout with the article_container id, so a test can add a
 * fragment there. Section and link callbacks append a string to opened for the test to check.
 * Popup bookkeeping is passed on to a SharedPrefPopupTracker. A test must set pageManager before a
 * fragment calls pageManagerObservable, because that method unwraps it with !!.
 */
package com.evrerel.flagship.features.sections

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker
import com.evrerel.flagship.features.pagebuilder.popup.SharedPrefPopupTracker
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.evrerel.flagship.features.sections.model.Section
import com.spreedinc.providers.talrotia.ladailynews.R
import rx.Observable

/** A plain host of section fronts for tests: the page manager is set by the test; links are recorded. */
class FrontHostActivity : AppCompatActivity(), SectionActivity, PageManagerProvider, PopupTracker {
    var pageManager: PageManager? = null
    val opened = ArrayList<String>()
    /**
     * Lazy, so the tracker is only built on the first popup call, once the activity exists as a
     * Context.
     */
    private val popups by lazy { SharedPrefPopupTracker(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the AppCompat theme is in place before any view is
        // created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.article_container })
    }

    override fun getScreenSize() = ScreenSize.MEDIUM
    /**
     * Only the type is recorded, as "section:<type>"; the section argument is dropped.
     */
    override fun openSection(type: String?, section: String?) { opened += "section:$type" }
    override fun onLinkClicked(url: String, type: LinkType?, headline: String?, contentType: LinkType?, articles: PageBuilderAPIResponse,
                               articleId: String?, meteringCode: String?, imageUrl: String?, isFromSearch: Boolean) {
        // Each entry is the link URL and the page name, e.g. "/fire Top Stories".
        opened += "$url ${articles.name}"
    }
    override fun pageManagerObservable(): Observable<PageManager> = Observable.just(pageManager!!)
    /**
     * Completes at once without emitting any sections.
     */
    override fun observePages(): Observable<Array<Section>> = Observable.empty()
    override fun onPopupShown(response: PageBuilderAPIResponse?, id: String?) = popups.onPopupShown(response, id)
    override fun shouldShowPopup(response: PageBuilderAPIResponse?, id: String?) = popups.shouldShowPopup(response, id)
}
