/*
 * Shows the reader's editions and their pullouts as a carousel of thumbnails and turns taps into
 * reader actions. Arguments set the start page and pullout section, and setupViews finds the
 * container and spinner and then runs any pendingAction. fetchContents reaches loadContent through
 * obtainedPagesFromDB once mPages is set. loadContent builds one PageBrowserPage per edition with
 * its pullouts as sub pages, and attaches previously opened groups read from the
 * "previouslyOpened" shared preferences. A tap finds the edition and its matching pullout and
 * sends a "SelectEdition" custom view action, while onDestroy sends "ToggleEditionsVisibility"
 * with the current visibility.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.fragment.pagebrowser.PageBrowserFragment
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.timessdk.ui.widget.carousel.TemplateEditionCarouselView
import com.spreedinc.providers.talrotia.ladailynews.R
import runnables.DeferredRunnable

/**
 * Uses no tabs: findTabForPage returns null, and the page-change and section-tab hooks are empty.
 */
open class EditionsBrowserFragment : PageBrowserFragment<IBrowsable>() {

    /**
     * Found in setupViews. loadContent posts a DeferredRunnable with code 0 to it, so nothing is
     * posted while it is null.
     */
    var loadingSpinner: View? = null
    /**
     * Set by the caller before the views are built. A null or empty backgroundColor leaves the
     * Int.MAX_VALUE fallback, and the same object is handed to a TemplateCarouselView.
     */
    var styleSettings: StyleSettings? = null
    /**
     * Runs at the end of each setupViews call that gets that far without an exception. It is not
     * cleared afterwards.
     */
    var pendingAction: Runnable? = null
    var contentContainer: ViewGroup? = null
    /**
     * Taken from the "arg_parent_page" argument and passed on only to a
     * TemplateEditionCarouselView.
     */
    var pulloutSection: String? = null

    // Groups the previously opened pages by edition id, keyed by the index of a matching page
    fun getPreviouslyOpened(): SparseArray<ArrayList<Any>>? {
        // Any failure is reported and yields null, including a preference stored under a page id
        // that is not a boolean.
        try {
            // Returns null when mPages or the context is missing.
            mPages?.let { pages ->
                context?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)?.let { prefs ->
                    val pulloutArrayMap = LinkedHashMap<String, ArrayList<Any>>()
                    // Holds the index of the first page of each group, in the same order in which
                    // the LinkedHashMap keeps its keys, so the two are paired by position below.
                    val pageNumberForPullouts = ArrayList<Int>()
                    val pulloutSparseArray = SparseArray<ArrayList<Any>>()
                    pages.forEachIndexed { index, item ->
                        if (prefs.contains(item.id)) {
                            // A true flag keeps the full id as the group key. A false flag keeps
                            // only the text before the literal "{|}" separator, so pages sharing
                            // that prefix fall into one group.
                            val id = if (prefs.getBoolean(item.id, true)) {
                                item.id
                            } else {
                                item.id.split("\\Q{|}\\E".toRegex()).toTypedArray()[0]
                            }
                            val pullouts = pulloutArrayMap[id] ?: ArrayList()
                            pullouts.add(item)
                            pulloutArrayMap[id] = pullouts
                            // Example: ids "X{|}1" (false), "Z" (true) and "X{|}2" (false) at
                            // indices 0, 1 and 2 give groups X [p0, p2] and Z [p1], recorded at
                            // indices 0 and 1.
                            if (pullouts.size == 1) pageNumberForPullouts.add(index)
                        }
                    }
                    // With the example above, the result is {0: [p0, p2], 1: [p1]}.
                    pulloutArrayMap.entries.forEachIndexed { index, entry ->
                        pulloutSparseArray.put(pageNumberForPullouts[index], entry.value)
                    }
                    return pulloutSparseArray
                }
            }
            return null
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
		return null
    }

    override fun getLayout(): Int = R.layout.fragment_browser_editions

    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)
        try {
            arguments?.let {
                if (it.containsKey("arg_pagenum")) {
                    // loadContent uses this as the carousel's current page and as its scroll
                    // target.
                    mStartPage = it.getInt("arg_pagenum")
                }
                if (it.containsKey("arg_parent_page")) {
                    pulloutSection = it.getString("arg_parent_page")
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
    }

    override fun setupViews(rootView: View?) {
        // Set before the superclass setup runs. onDestroy later reports this value.
        mVisibility = View.GONE
        super.setupViews(rootView)
        try {
            contentContainer = rootView?.findViewById(R.id.pageBrowser_content)
            // Color.parseColor throws on an unknown colour string. The catch then leaves
            // loadingSpinner unset and does not run pendingAction.
            val bgColour = styleSettings?.backgroundColor?.let { if (it.isNotEmpty()) Color.parseColor(it) else null } ?: Int.MAX_VALUE
            loadingSpinner = rootView?.findViewById(R.id.fragment_editions_loadingSpinner)
            ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(contentContainer, "reader_pagebrowser_bg", bgColour)
            // Runs after the container and spinner are found, so the action can use them.
            pendingAction?.run()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
    }

    override fun fetchContents() {
        // Passes mPages, but obtainedPagesFromDB checks mPages itself and ignores its argument.
        obtainedPagesFromDB(mPages)
    }

    override fun loadContent() {
        try {
            // Does nothing unless both mPages and the carousel exist. All errors are reported
            // rather than thrown.
            mPages?.let { pages ->
                mImageCarouselView?.let { carousel ->
                    loadingSpinner?.post(DeferredRunnable(this, 0))
                    carousel.setUsePageDisplayName(true)
                    if (carousel is TemplateCarouselView) {
                        carousel.setStyle(styleSettings)
                        carousel.setApplyHeadlineResize(false)
                    }
                    if (carousel is TemplateCarouselView) {
                        carousel.setShowPageTitles(true)
                    }
                    val size = pages.size
                    val items = ArrayList<PageBrowserPage>(size)
                    // Sections are only emptied here, not refilled, so this method gives the
                    // carousel no section list.
                    mSections?.clear() ?: let {
                        mSections = ArrayList()
                    }
                    // Groups are keyed by edition index, which matches the i of the loop below, so
                    // previously opened pullouts of edition i join that edition's group.
                    val previouslyOpenedPullouts = getPreviouslyOpened()
                    val previouslyOpened = context?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)
                    for (i in 0 until size) {
                        val item = pages[i]
                        val domainPage = PageBrowserPage()
                        domainPage.id = item.id
                        domainPage.date = SdkManagerInstance.sdkManager?.reformatDate(item.date)
                        domainPage.name = item.name
                        domainPage.displayName = item.name
                        domainPage.url = item.image
                        domainPage.isEncrypted = item.isEncrypted()
                        // Top-level pages are numbered by their position in mPages.
                        domainPage.number = i
                        items.add(domainPage)
                        if (item is TemplateEdition) {
                            if (item.templatePullouts != null && item.templatePullouts.size > 0) {
                                val templatePullouts = item.templatePullouts.size
                                val pulloutItems = ArrayList<PageBrowserPage>()
                                domainPage.subPages = pulloutItems
                                for (j in 0 until templatePullouts) {
                                    item.templatePullouts[j]?.let { p ->
                                        val pullout = PageBrowserPage()
                                        pullout.id = p.editionGuid
                                        pullout.meta = p.sectionid
                                        pullout.date = p.name
                                        pullout.name = p.name
                                        pullout.displayName = p.name
                                        pullout.url = p.thumbnail
                                        pullout.isEncrypted = p.isEncrypted()
                                        // Pullout numbers follow their edition. Edition 2 with
                                        // pullouts at j 0..2 gives 3, 4 and 5. A null pullout is
                                        // skipped but still uses up its j, so [p, null, q] gives 3
                                        // and 5.
                                        pullout.number = i + j + 1
                                        pulloutItems.add(pullout)
                                        if (previouslyOpened != null) {
                                            // Added only when edition i already has a group from
                                            // getPreviouslyOpened. Otherwise the SparseArray
                                            // returns null and the pullout is dropped. Groups thus
                                            // mix pages with TemplatePullout objects, hence the
                                            // Any element type.
                                            if (previouslyOpened.contains(PSUtils.insertSeparator(p.editionGuid, p.name))) {
                                                previouslyOpenedPullouts?.get(i)?.add(p)
                                            }
                                        }
                                    }
                                }
                                (pulloutItems as ArrayList).trimToSize()
                            }
                        }
                    }
                    // The start page is set before the items, so the carousel has it when the
                    // items arrive.
                    carousel.setCurrentPage(mStartPage)
                    carousel.setItems(items)
                    if (carousel is TemplateEditionCarouselView) {
                        carousel.setPreviouslyOpened(previouslyOpenedPullouts)
                        carousel.setPulloutSection(pulloutSection)
                    }
                    mRootView?.visibility = View.VISIBLE
                    // Page 0 is the default position, so no scroll is requested for it.
                    if (mStartPage > 0) {
                        carousel.scrollToSelectedChild(mStartPage, false)
                    }
                    // Posts a DeferredRunnable with code 1 to run one second after the carousel is
                    // filled.
                    carousel.postDelayed(DeferredRunnable(this, 1), 1000)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
    }

    override fun obtainedPagesFromDB(pages: MutableList<*>?) {
        // Loads from mPages only. The pages argument is not used.
        if (mPages != null) {
            loadContent()
        }
    }

    override fun findTabForPage(page: IBrowsable): TabLayout.Tab? {
        // No tabs are used, so no page maps to one.
        return null
    }

    override fun onIndexClickedListener(view: View?, index: Int) {
        try {
            var item: PageBrowserPage? = null
            if (mImageCarouselView?.items?.isNotEmpty() == true) {
                // A non-negative index selects from the carousel's items, and an out-of-range
                // index throws and is reported. A negative index falls back to the PageBrowserPage
                // in the tapped view's tag_itemConfig tag.
                if (index > -1) {
                    mImageCarouselView?.items?.get(index)?.let { selected ->
                        item = selected
                    }
                } else {
                    view?.let { v ->
                        v.getTag(com.sollario.reader_sdk.R.id.tag_itemConfig)?.let { selected ->
                            if (selected is PageBrowserPage) {
                                item = selected
                            }
                        }
                    }
                }
                item?.let {
                    var pullout: TemplatePullout? = null
                    // A pullout entry carries its edition's guid as id and its section id in meta,
                    // so this lookup finds the parent edition for both kinds of item.
                    val edition = mPages.firstOrNull { f -> f.id == it.id }
                    if (edition is TemplateEdition) {
                        // pullout stays null when no pullout's sectionid equals meta.
                        edition.templatePullouts?.firstOrNull { f -> f?.sectionid == it.meta }?.let { pullout = it }
                    }
                    // Listeners get the edition in the CUSTOM_ACTION_NAME parameter and the
                    // pullout, possibly null, in PULLOUT.
                    val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, this::class.java.simpleName)
                    SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(action)
                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "SelectEdition")
                    action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, edition)
                    action.addParam(Action.ActionParam.PULLOUT, pullout)
                    ReaderManagerInstance.getInstance().actionManager.notify(action)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, t))
        }
    }

    /**
     * Page changes and section tab selection need no handling here.
     */
    override fun handlePageChanged(position: Int, selectedItem: IBrowsable) {

    }

    override fun onSectionTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops receiving actions before announcing the close.
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)

            val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW,this::class.java.simpleName)
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(action)
            // Carries the current mVisibility, which setupViews sets to GONE.
            action.addParam(Action.ActionParam.VISIBILITY, mVisibility)
            action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.editionGuid)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        } catch (e : Exception){
           // Only Exception is caught here, unlike the Throwable catches elsewhere in this class.
           // The cause is attached through internalException rather than the constructor.
           var ce= ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName)
            ce.internalException=e
            ReaderManager.reportError(ce)
        }
    }


    /**
     * Declares no members.
     */
    interface EditionBrowserClickHandler {

    }

    companion object {
        const val INITIAL_INDEX = 0
    }



}
