/*
 * Shows the user's bookmarked template pages in a one-tab carousel and lets the user open or
 * un-bookmark them. fetchContents asks the content manager for bookmarked template pages, and its
 * callback calls loadContent, which queues refreshSections on the UI thread. refreshSections
 * builds the single section, updates the tabs, turns mPages into carousel items through
 * buildPageBrowserPage, and shows or hides the empty-state text. A tap goes through
 * onIndexClickedListener, then handleItemAction, then updateBookmark. A BOOKMARK_REMOVED action
 * drops the page from mPages and reloads, so mPages, mSections and pageCollections are shared
 * state read by most methods.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.spreedinc.providers.talrotia.ladailynews.R

import java.util.ArrayList
import java.util.Locale

open class MyContentBrowserFragment : TemplatePageBrowserFragment() {

    companion object {
        const val initialIndex = 0
    }

    /**
     * Empty-state text found in setupViews; refreshSections makes it visible when mPages is empty
     * and hides it otherwise, so it stays null if the layout lacks the id.
     */
    var noneAvailableView: TextView? = null

    /**
     * Edition collections matched by editionGuid to fill a page's date label and to pass the
     * edition when bookmarking; while null, those lookups yield null.
     */
    var pageCollections: List<PageCollection>? = null

    /**
     * Replaces the tab with a custom text view whose label counts the saved pages, e.g. with 3
     * pages it reads "<articles>: 3 <saved>", and "null" stands in for the count if mPages is
     * unset.
     */
    override fun updateTab(tab: TabLayout.Tab?) {
        super.updateTab(tab)

        try {
            // Inflated with no parent because it is attached later as the tab's custom view.
            val tabTextView = LayoutInflater.from(context).inflate(R.layout.item_custom_tab, null) as TextView

            // Set the label text + pages size to help as 'tabs'
            var tabLabel = "${resources.getString(R.string.browser_mycontent_articles)}: ${mPages?.size} ${resources.getString(R.string.browser_mycontent_articles_saved)}"

            // Upper text
            styleSettings?.let { style -> if (style.toolbar?.allCaps == true) tabLabel = tabLabel.uppercase(Locale.ROOT) }

            tabTextView.text = tabLabel
            tabTextView.typeface = selectedTabTypeface
            // If the title font or its colour is absent, parseColor throws, the catch reports it,
            // and the tab keeps no custom view since the assignment below is never reached.
            tabTextView.setTextColor(Color.parseColor(styleSettings?.fonts?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.color))
            // Text size is changed only when a title font is configured.
            styleSettings?.fonts?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.let { tabTextView.textSize = it.size }

            tab?.run {
                customView = tabTextView
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,ex))
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_browser_mycontent
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)

        try {
            noneAvailableView = view?.findViewById(R.id.pageBrowser_noneAvailable)
            // Kept on the base field so refreshSections can hide it once the page list is known.
            mProgressBar = view?.findViewById(R.id.progress_bar)

            val progressText: TextView? = view?.findViewById(R.id.progress_bar_text)

        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,ex))
        }
    }

    /**
     * Queued on the UI thread because it is called from the database callback and from
     * handleAction, and refreshSections touches views.
     */
    override fun loadContent() {
        PSThreadManager.getInstance().submitOnUiThread {
            refreshSections()
        }
    }

    /**
     * Left empty, so no tab background is applied for this screen.
     */
    override fun applyTabBackground(tab: TabLayout.Tab?) {

    }

    /**
     * Left empty, so selecting the single section records nothing.
     */
    override fun trackSectionSelected(section: ReaderSection) {

    }

    override fun buildImageOptions(): ImageOptions {
        return super.buildImageOptions().apply {
            // Loaded images are scaled to fit inside the item instead of whatever scale type the
            // base options set.
            this@apply.loadedScaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * For template pages, meta gets the page's section and date gets the name of the collection
     * with the same editionGuid, or null if none matches; other page kinds keep the base values.
     */
    override fun buildPageBrowserPage(browsable: IBrowsable?): PageBrowserPage {
        return super.buildPageBrowserPage(browsable).apply {
            if(browsable is TemplatePage) {
                this.meta = browsable.section
                this.date = pageCollections?.find { it.editionGuid == browsable.editionGuid }?.name
            }
        }
    }

    /**
     * When removing is true it only sends an OPEN_BOOKMARK action carrying the page and edition
     * guids; otherwise it toggles or removes the bookmark through the bookmark manager. Each
     * manager call is skipped if the SDK or reader manager is not set.
     */
    fun updateBookmark(removing: Boolean, pageBrowserPage: IBrowsable) {
        try {
            if(removing) {
                val action = Action(Action.ActionName.OPEN_BOOKMARK, this.javaClass.simpleName,
                    Action.ActionParam.PAGE_GUID, pageBrowserPage.id)
                action.addParam(Action.ActionParam.EDITION_GUID, pageBrowserPage.editionGuid)
                SdkManagerInstance.sdkManager
                    ?.readerManager
                    ?.getActionManager()?.notify(action)

            } else {
                // May be null when pageCollections is unset or has no matching edition; the
                // managers receive that null as given.
                val edition = pageCollections?.find { it.editionGuid == pageBrowserPage.editionGuid }

                if(pageBrowserPage is TemplatePage) {
                    SdkManagerInstance.sdkManager
                        ?.readerManager
                        ?.getBookmarkManager()?.toggleBookmark(pageBrowserPage, edition, true, null)
                } else {
                    // Not reached from handleItemAction, which only passes TemplatePage items
                    // here.
                    SdkManagerInstance.sdkManager
                        ?.readerManager
                        ?.getBookmarkManager()?.removeBookmark(pageBrowserPage.id, edition?.editionGuid, true, null)
                }
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,ex))
        }
    }

    /**
     * Ignored until the fragment is usable and pages are loaded; errors are reported rather than
     * thrown.
     */
    override fun onIndexClickedListener(view: View?, index: Int) {
        try {
            if(usable() && mPages != null) {
                var selectedPosition = index
                // A missing index falls back to the position stored in the view's metaPosition
                // tag; if that tag is absent too, get(-1) throws and the catch reports it.
                if(selectedPosition == RecyclerView.NO_POSITION) {
                    selectedPosition = view?.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition) as? Int ?: RecyclerView.NO_POSITION
                }

                // The elvis only covers a null entry; an out-of-range index throws instead.
                val selectedPage = mPages?.get(selectedPosition)
                    ?: return
                handleItemAction(view, selectedPage)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    fun handleItemAction(view: View?, itemData: IBrowsable) {
        try {
            if(itemData is TemplatePage) {
                // A view without an itemAction tag counts as "removing", which sends
                // OPEN_BOOKMARK; a tagged view toggles the bookmark.
                updateBookmark(view?.getTag(com.sollario.reader_sdk.R.id.tag_itemAction) == null, itemData)
            } else {
                ReaderManager.reportError(ContentException(ContentException.Reason.INVALID_PAGES, javaClass.simpleName))
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Local handling never consumes the action: the result is always what the base class returns.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            when(action?.name) {
                Action.ActionName.BOOKMARK_REMOVED -> {
                    val params = action?.params
                    if (params != null && params.containsKey(Action.ActionParam.PAGE_GUID)) {
                        val pageId = params[Action.ActionParam.PAGE_GUID]

                        if (pageId is String && !TextUtils.isEmpty(pageId)) {
                            // Only template pages are compared by id, so other entries never
                            // match.
                            val pageFromArray = mPages?.firstOrNull { (it as? TemplatePage)?.id == pageId }

                            if (pageFromArray != null) {
                                // The page leaves the list first, then the carousel and tab count
                                // are rebuilt from it.
                                mPages?.remove(pageFromArray)
                                loadContent()
                            }
                        }
                    }
                }
                else -> {}
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return super.handleAction(action)
    }

    /**
     * Requests only bookmarked pages of type "template" from the database, passing an empty string
     * as the first argument.
     */
    override fun fetchContents() {
        try {
            // Fetch from Db
            var options = ContentOptions()
            options.pageType = "template"
            options.bookmarked = true

            SdkManagerInstance.sdkManager
                ?.readerManager
                ?.getContentManager()
                ?.getPageListFromDb("", options, object: FetchContentsFromDb(this) {
                    // After the base callback runs, loadContent redraws from the fragment's
                    // current state.
                    override fun runOnUI(fragment: TemplatePageBrowserFragment, data: Any?) {
                        super.runOnUI(fragment, data)
                        fragment.loadContent()
                    }
                })
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Does nothing until the fragment is usable; every failure is reported through the catch.
     */
    fun refreshSections() {
        try {
            if(usable()) {

                // Initialise the titles.
                mSections = ArrayList<ReaderSection>().apply {
                    this.add(ReaderSection().apply {
                        this.startPage = 1
                        this.name = resources.getString(R.string.browser_mycontent_articles)

                        // Upper text
                        styleSettings?.let { style ->
                            if (style.toolbar?.allCaps == true) {
                                this.name = this.name?.uppercase(Locale.ROOT)
                            }
                        }
                    })
                }
                (mSections as ArrayList<ReaderSection?>).trimToSize()
                (mImageCarouselView as? TemplateCarouselView)?.setStyle(styleSettings)
                (mImageCarouselView as? TemplateCarouselView)?.setApplyHeadlineResize(applyHeadlineResize)
                (mImageCarouselView as? TemplateCarouselView)?.setShowPageTitles(true)

                // Update tabs
                if(mSections != null) {
                    // Section tabs are rebuilt before updateTabs so the custom tab label reflects
                    // the current page count.
                    updateSectionTabs()
                    updateTabs(null)
                }

                if(mPages != null && mImageCarouselView != null) {
                    // Build a list of all our page items.
                    val browserItems: ArrayList<PageBrowserPage> = ArrayList<PageBrowserPage>(mPages!!.size).apply {
                        if(mPages!!.size > 0) {
                            // Visibility changes are posted to the view's queue; a null
                            // empty-state view skips them, so the progress bar then stays visible.
                            noneAvailableView?.post {
                                mProgressBar?.visibility = View.GONE
                                noneAvailableView?.visibility = View.GONE
                            }

                            // Loops through all the content items and add them to the list.
                            for (i in 0 until mPages!!.size) {
                                this.add(buildPageBrowserPage(mPages!![i]))
                            }
                            this.trimToSize()

                        } else {
                            noneAvailableView?.post {
                                // Show message
                                mProgressBar?.visibility = View.GONE
                                noneAvailableView?.visibility = View.VISIBLE
                            }
                        }
                    }
                    // Update the image carousel.
                    mImageCarouselView.setItems(browserItems)
                    // Items are replaced before the adapter is told to redraw; an empty list still
                    // clears the carousel.
                    mImageCarouselView.adapter?.notifyDataSetChanged()
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

}
