/*
 * Hosts a page browser child fragment under a header with a close button and two tab buttons,
 * switching the browser between the edition's section pages (tab 0) and its article pages (tab 1).
 * Callers set edition, pageNumber, initialTab and fragmentFactory first. setupViews then captures
 * the header views and wires their clicks, and doPostOnCreateView shows the initial tab. showTab
 * builds the child browser once through createBrowser and afterwards only repopulates it, with
 * populateFragment computing pages and section start pages. Failures are passed to
 * ReaderManager.reportError instead of being thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.spreedinc.providers.talrotia.ladailynews.R

open class TemplatePageBrowserContainerFragment : BaseFragment() {

    //property - edition
    var edition: TemplateEdition? = null

    //property - page number
    var pageNumber: Int = 0

    //property - initial tab
    var initialTab: Int = 0

    //property - fragment factory
    var fragmentFactory: (() -> TemplatePageBrowserFragment?)? = null

    //property - ready
    var ready: Boolean = false

    //internal - header
    private var headerView: View? = null

    //internal - close btn
    private var closeButton: View? = null

    //internal - title view
    private var titleView: View? = null

    //internal - pages button
    private var pagesButton: TextView? = null

    //internal - articles button
    private var articlesButton: TextView? = null

    //internal - page browser fragment
    private var browserFragment: TemplatePageBrowserFragment? = null

    //internal - current tab
    private var currentTab: Int = -1

    //internal - header visible
    private var headerVisible: Boolean = true

    //internal - close visible
    private var closeVisible: Boolean = true

    //internal - title visible
    private var titleVisible: Boolean = true

    /**
     * Overrides must call super (CallSuper); this turns off the browser's dividers, titles, skip
     * buttons, top margin and page numbers, hands it the edition and applies the configured reader
     * style settings. createBrowser calls it before populateFragment.
     */
    @CallSuper
    open fun configureFragment(fragment: TemplatePageBrowserFragment) {
        // A throw from any setter skips the remaining settings in this block, but createBrowser
        // still goes on to populate and add the fragment.
        try {
            //hide dividers
            fragment.setShowDividers(false)

            //hide top title
            fragment.setShowTopTitle(false)

            //disable jump to buttons
            fragment.setEnableSkipBtns(false)

            //remove top gap
            fragment.setApplyTopMargin(false)

            //add item decoration
            fragment.setApplyItemDecoration(true)

            //keep headline resize
            fragment.disableHeadlineResize(false)

            //hide page titles
            fragment.showPageTitles = false

            //hide carousel page titles
            (fragment.mImageCarouselView as? TemplateCarouselView)?.setShowPageTitles(false)

            //hide page number
            fragment.setShowPageNumbers(false)

            //set pages
            fragment.setPageCollection(edition)

            //apply theme colors
            fragment.applyStyleSettings(SdkManagerInstance.getInstance()?.getConfigModel()?.appStyle?.readerSettings?.styleSettings)
        }
        catch (exc: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, exc))
        }
    }

    /**
     * Runs only from showTab while browserFragment is null, so the child browser is built and
     * added once per container instance.
     */
    private fun createBrowser(tabToShow: Int) {
        //instantiate page browser
        val browserFragment = this@TemplatePageBrowserContainerFragment.fragmentFactory?.invoke() ?: TemplatePageBrowserFragment()

        //setup args
        browserFragment.setArguments(this@TemplatePageBrowserContainerFragment.getArguments() ?: Bundle())

        //setup additional args
        if (browserFragment.arguments is Bundle) {
            // These keys are written into the same Bundle object that was just set as the child's
            // arguments. Manual load is on because populateFragment calls loadContent itself.
            browserFragment.arguments?.putBoolean("arg_manual_load", true)
            browserFragment.arguments?.putInt("arg_pagenum", pageNumber)
            browserFragment.arguments?.putString("arg_edition_id", edition?.editionGuid)
        }

        //setup internal
        browserFragment.setShowClose(false)
        // setShowTopTitle(false) is called here and again inside configureFragment, so an override
        // of configureFragment cannot bring the title back by skipping it.
        browserFragment.setShowTopTitle(false)
        browserFragment.setShowTopStrip(false)
        configureFragment(browserFragment)
        // The field is assigned only after this call, so during the first populateFragment
        // this.browserFragment is still null. Neither start page branch runs then, and the initial
        // position comes from arg_pagenum.
        populateFragment(browserFragment, tabToShow)
        this.browserFragment = browserFragment

        //setup fragment
        this@TemplatePageBrowserContainerFragment.childFragmentManager.beginTransaction().apply {
            // The transaction is added without a tag, and commit() schedules it rather than
            // running it immediately.
            add(R.id.pageBrowser_internal_container, browserFragment, null)
        }.commit()
    }

    /**
     * currentTab starts at -1, so the first call always goes through, and later taps on the
     * already active tab do nothing. The tab is stored before applyColors because applyColors
     * reads currentTab.
     */
    fun showTab(tabToShow: Int) {
        try {
            //check tab
            if (currentTab != tabToShow) {
                //store in internal
                this@TemplatePageBrowserContainerFragment.currentTab = tabToShow

                //change tab styling
                applyColors()

                //check for existing browser
                browserFragment?.apply {
                    //refresh tab
                    populateFragment(this, tabToShow)
                } ?: run {
                    //setup fragment
                    createBrowser(tabToShow)
                }
            }
        }
        catch (exc: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, exc))
        }
    }

    /**
     * Rebuilds the page list for the given tab, derives section start pages from it and loads the
     * content. For a tab other than 0 or 1 the list stays empty and no sections are set.
     */
    private fun populateFragment(browserFragment: TemplatePageBrowserFragment, tabToShow: Int) {
        //create page list
        val pageList = mutableListOf<IBrowsable?>()

        //get collection
        when(tabToShow) {
            // A null pages list in a section page counts as empty. filterIsInstance<IBrowsable?>
            // keeps null entries as well as IBrowsable ones.
            0 -> {
                //add all pages
                pageList += edition?.sectionPages?.flatMap {
                    it.pages ?: listOf()
                }?.filterIsInstance<IBrowsable?>() ?: listOf()
            }
            // Same flattening as tab 0, but over the edition's articles.
            1 -> {
                //add all pages
                pageList += edition?.articles?.flatMap {
                    it.pages ?: listOf()
                }?.filterIsInstance<IBrowsable?>() ?: listOf()
            }
        }

        //add collection to browser
        browserFragment.setPages(pageList)

        //get sections
        edition?.templateSections?.let { sections ->
            //check pages populated
            if (pageList.isNotEmpty()) {
                //convert sections
                browserFragment.setSections(ArrayList(sections.map { section ->
                    //create section
                    ReaderSection().apply {
                        //set id
                        this.id = section.id

                        //set name
                        this.name = section.name

                        //set target
                        this.target = section.name

                        //set start page
                        this.startPage = pageList.indexOfFirst { page ->
                            page is TemplatePage && page.section.equals(section.name, true)
                        } + 1
                    }
                }.filter { section ->
                    //filter on found
                    section.startPage > 0
                }).apply { trimToSize() })
            }
        }

        //load content
        browserFragment.loadContent()

        //check for initial tab
        if (initialTab != tabToShow) {
            //scroll to section
            this.browserFragment?.getCurrentTab()?.let { selectedTemplateSection ->
                //get matching section
                browserFragment.getSections()?.firstOrNull { section ->
                    section.name.equals(selectedTemplateSection.text.toString(), true)
                }?.run {
                    //start from section
                    browserFragment.mStartPage = startPage
                }
            }
        } else if (this.browserFragment != null) {
            //start from page number
            browserFragment.mStartPage = pageNumber
        }
    }

    /**
     * The active tab gets the brand background, or reader_text_primary in dark mode, with
     * reader_text_primary_dark text. The inactive tab gets reader_secondary with
     * reader_text_primary text.
     */
    private fun applyColors() {
        try {
            // Dark mode counts as off when no SDK instance or reader manager is available.
            val isDark = SdkManagerInstance.getInstance()?.getReaderManager()?.isDarkMode() == true
            val manager = SdkManagerInstance.getInstance()?.getReaderManager()?.getStylingManager()

            // With currentTab still at -1, as in the call from setupViews before any tab is shown,
            // neither branch matches and no colors are applied.
            when(currentTab) {
                0 -> {
                    //pages button
                    manager?.applyBackgroundColor(pagesButton, if (isDark) "reader_text_primary" else "brand")
                    manager?.applyTextColor(pagesButton, "reader_text_primary_dark")

                    //articles button
                    manager?.applyBackgroundColor(articlesButton, "reader_secondary")
                    manager?.applyTextColor(articlesButton, "reader_text_primary")
                }
                1 -> {
                    //pages button
                    manager?.applyBackgroundColor(pagesButton, "reader_secondary")
                    manager?.applyTextColor(pagesButton, "reader_text_primary")

                    //articles button
                    manager?.applyBackgroundColor(articlesButton, if (isDark) "reader_text_primary" else "brand")
                    manager?.applyTextColor(articlesButton, "reader_text_primary_dark")
                }
            }
        }
        catch (exc: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, exc))
        }
    }

    /**
     * Does nothing unless both edition and fragmentFactory are non-null, even though createBrowser
     * can fall back to a default browser when there is no factory.
     */
    @CallSuper
    override fun doPostOnCreateView(restoreData: Boolean) {
        super.doPostOnCreateView(restoreData)

        edition?.let pubLet@ { edition ->
            fragmentFactory?.apply fact@ {
                // ready is set to true before showTab, so it is already true if showTab fails. The
                // header, close and title visibility flags default to visible.
                try {
                    //mark ready
                    ready = true

                    //setup tabs
                    showTab(initialTab)

                    //setup header
                    headerView?.visibility = if (headerVisible) View.VISIBLE else View.GONE

                    //setup close button
                    closeButton?.visibility = if (closeVisible) View.VISIBLE else View.GONE

                    //setup title
                    titleView?.visibility = if (titleVisible) View.VISIBLE else View.GONE
                }
                catch (exc: Exception) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplatePageBrowserContainerFragment.javaClass.simpleName, exc))
                }
            }
        }
    }

    /**
     * Supplies the container layout, which must contain the view ids looked up in setupViews and
     * the pageBrowser_internal_container used by createBrowser.
     */
    @CallSuper
    @LayoutRes
    override fun getLayout(): Int {
        //layout resource
        return R.layout.fragment_template_pagebrowser_container
    }

    /**
     * Any view missing from the layout stays null. The safe calls below then skip its listener or
     * styling without failing.
     */
    @CallSuper
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            //capture views
            headerView = rootView?.findViewById(R.id.pageBrowser_header)
            closeButton = rootView?.findViewById(R.id.pageBrowser_close)
            pagesButton = rootView?.findViewById(R.id.pageBrowser_pagesBtn)
            articlesButton = rootView?.findViewById(R.id.pageBrowser_articlesBtn)
            titleView = rootView?.findViewById(R.id.pageBrowser_title)

            //setup close button
            closeButton?.setOnClickListener {
                //close
                this@TemplatePageBrowserContainerFragment.activity?.onBackPressed()
            }

            //setup pages button
            pagesButton?.setOnClickListener {
                //show tab
                showTab(0)
            }

            //setup articles button
            articlesButton?.setOnClickListener {
                //show tab
                showTab(1)
            }

            //apply tab colors
            applyColors()
        }
        catch (exc: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, exc))
        }
    }

    companion object
}
