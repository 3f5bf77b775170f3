/*
 * Builds the page browser for template editions: each browsable page becomes a PageBrowserPage
 * with a name and thumbnail URL, and the carousel gets style, headline resize, title visibility
 * and section separators before the superclass loads content. Style reaches the views through
 * applyStyleSettings, which stores it, passes it to the carousel and calls applyStyleColours;
 * setupViews calls applyStyleColours again once contentContainer exists, so style set before the
 * views are built still takes effect. Page changes and index clicks lead to tab updates, and
 * findTabForPage, setTabAppearance and onIndexClickedListener recolour the section tab strip
 * through applySectionColour. Most methods catch their own exceptions and report them through
 * ReaderManager.reportError instead of rethrowing.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.tabs.CustomTabLayout
import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.fragment.page.edition.pdf.SearchItemListener
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import java.util.Locale

/**
 * Template page brower fragment
 */
open class TemplatePageBrowserFragment : PSPageBrowserFragment<IBrowsable>() {

    //Style settings and fonts
    protected var styleSettings: StyleSettings? = null
    /**
     * Filled by applyFonts from the title and subtitle fonts; while null, the typeface getters
     * fall back to the superclass typefaces.
     */
    private var selectedTabTypeface: Typeface? = null
    private var defaultTabTypeface: Typeface? = null
    /**
     * Looked up in setupViews and stays null until then; applyStyleColours paints its background.
     */
    private var contentContainer: ViewGroup? = null
    /**
     * Read only in loadContent, so a change takes effect on the next content load;
     * disableHeadlineResize also pushes it to the current carousel.
     */
    protected var applyHeadlineResize: Boolean = true
    /**
     * Passed to the carousel only in loadContent, so it must be set before content loads.
     */
    var showPageTitles: Boolean = true

    /**
     * Final and empty so that subclasses cannot reintroduce tab colouring outside
     * applyStyleColours.
     */
    final override fun setTabColours() {
        //Do nothing, tab colours are handled in applyStyleColours
    }

    override fun getLayout(): Int {
        return R.layout.ps_template_pagebrowser_fragment
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            // mStartPage is overridden only when the key is present; otherwise the value from
            // super.setupArguments stays.
            args?.let { bundle ->
                if (bundle.containsKey("arg_pagenum"))
                    mStartPage = bundle.getInt("arg_pagenum")
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            // The container must be found before applyStyleColours, because the background colour
            // is applied to it.
            contentContainer = rootView?.findViewById(R.id.pageBrowser_content)
            applyStyleColours()
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    override fun loadContent() {
        try {
            if (mPages != null) {
                mImageCarouselView?.let {
                    //Do not use page display names in carousel footer.
                    it.setUsePageDisplayName(false)
                    //Default to using page labels in carousel footer
                    it.setUsePageLabel(true)

                    //Setup pop up view
                    it.setPopup(true)

                    //Apply style settings
                    it as TemplateCarouselView
                    // The explicit cast smart-casts the carousel for the calls below; if the
                    // carousel is not a TemplateCarouselView the cast throws, the settings after
                    // it are skipped and the error is reported, but the settings above it are
                    // already applied.
                    it.setStyle(styleSettings)

                    //Apply headline resize functionality
                    it.setApplyHeadlineResize(applyHeadlineResize)

                    //Show or hide page titles in carousel
                    it.setShowPageTitles(showPageTitles)

                    //Setup separator positions for sections.
                    if(mSections != null){
                        val separatorPositions = ArrayList<Int>()

                        mSections.forEach { section ->
                            var startingIndex = section.startPage - 1
                            if(startingIndex < 0)
                                startingIndex = 0
                            separatorPositions.add(startingIndex)
                        }
                        it.setSeparatorPositions(separatorPositions)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }

        // Called outside the try block so content still loads even if carousel setup failed.
        super.loadContent()

        try {
            // SearchItemListener runs about 1000 ms later on the carousel's handler; if the
            // carousel is null nothing is posted.
            mImageCarouselView?.postDelayed(SearchItemListener(this, 20), 1000 /* the delay in ms - 1000ms = 1sec*/)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    fun applyStyleColours() {
        try {
            // Returns at once when no style has been set, so the call from setupViews does nothing
            // until applyStyleSettings provides one.
            val styleSettings = this.styleSettings ?: return
            val fontMap = styleSettings.fonts
            val backgroundColour = styleSettings.backgroundColour
            val pageBrowserStyle = styleSettings.toolbar
            // Int.MAX_VALUE is passed when no background colour is configured. A malformed colour
            // string makes Color.parseColor throw, which skips all later styling in this method.
            val colour = if (backgroundColour != null && backgroundColour.isNotEmpty()) Color.parseColor(backgroundColour) else Int.MAX_VALUE
             ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(contentContainer, "reader_pagebrowser_bg", colour)

            applyFonts(styleSettings)

            pageBrowserStyle?.let {
                val pageBrowserBackgroundColour = it.backgroundColour
                if (!TextUtils.isEmpty(pageBrowserBackgroundColour)) {
                    // The toolbar colour is applied to both the jump controls and the section
                    // tabs; applySectionColour may later replace the tab strip colour.
                    mJumpControlsView?.setBackgroundColor(Color.parseColor(pageBrowserBackgroundColour))
                    mSectionTabs?.setBackgroundColor(Color.parseColor(pageBrowserBackgroundColour))
                }
            }

            //Tabs
            val tabTextColor: String? = fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.colour
            val inactiveTabTextColor: String? = fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.colour
            // Tab text is styled only when both colours are configured; the title colour is the
            // selected colour and the subtitle colour the unselected one. The size is applied only
            // when the tabs are a CustomTabLayout.
            if (!TextUtils.isEmpty(tabTextColor) && !TextUtils.isEmpty(inactiveTabTextColor)) {
                fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.size?.let {
                    val tabIndx = mSectionTabs as? CustomTabLayout
                    tabIndx?.setTabTextSize(it.toInt())
                }
                mSectionTabs?.setTabTextColors(ColourUtils.parseColour(inactiveTabTextColor), ColourUtils.parseColour(tabTextColor))
            }

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    private fun applyFonts(style: StyleSettings) {
        try {
            val fontMap = style.fonts
            val fontManager = SdkManagerInstance.sdkManager?.readerManager?.stylingManager

            // Headline maps to the primary font, subheadline to the secondary font, title to the
            // selected tab and subtitle to the default tab; if the styling manager is unavailable
            // all four become null.
            mPrimaryFont = fontManager?.getFont(fontMap?.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)?.fontName)
            mSecondaryFont = fontManager?.getFont(fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBHEADLINE)?.fontName)
            selectedTabTypeface = fontManager?.getFont(fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.fontName)
            defaultTabTypeface = fontManager?.getFont(fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.fontName)

        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }

    }

    /**
     * Always turns resize off, both for later loadContent calls and for the current carousel when
     * it is a TemplateCarouselView.
     */
    public fun disableHeadlineResize(resize: Boolean) {
        applyHeadlineResize = false
        val carousel = mImageCarouselView as? TemplateCarouselView
        carousel?.setApplyHeadlineResize(false)
    }

    /**
     * The style is stored before the try block, so it is kept even if a later step fails. With a
     * null style applyStyleColours returns at once, so only the carousel and the secondary font
     * are updated.
     */
    public fun applyStyleSettings(style: StyleSettings?) {
        //Apply style settings
        this.styleSettings = style
        try {
            val carousel = mImageCarouselView as? TemplateCarouselView
            carousel?.setStyle(style)

            val fontManager = SdkManagerInstance.sdkManager?.readerManager?.stylingManager
            mSecondaryFont = fontManager?.getFont(style?.fonts?.get(TemplateConsts.TemplateFonts.FONT_SUBHEADLINE)?.fontName)
            //Apply header colors, fonts and section header color
            applyStyleColours()

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    open fun applyTabBackground(section: TabLayout.Tab?) {
        try {
            val tabRoot = section?.view ?: return
            // Replaces the tab background with the selector drawable; requireContext throws when
            // the fragment is detached, and that error is reported.
            tabRoot.background = ResourcesCompat.getDrawable(requireContext().resources, R.drawable.selector_tab_background_tint, null)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    final override fun handlePageChanged(position: Int, page: IBrowsable?) {
        super.handlePageChanged(position, page)
        try {
            // The page is looked up again by position and only a non-null result updates the tabs.
            val currentPage = getPageForPosition(position)
            if(currentPage!= null){
                updateTabs(currentPage)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    override fun onIndexClickedListener(view: View?, position: Int) {
        super.onIndexClickedListener(view, position)
        try {
            // An out-of-range position throws and is reported; only TemplatePage entries recolour
            // the tabs and update them.
            val pageBrowserPage = mPages?.get(position)
            if (pageBrowserPage is TemplatePage) {

                //Apply section colours for current page
                applySectionColour(pageBrowserPage.section)

                //Update or find tab
                updateTabs(pageBrowserPage)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    /**
     * Matches the section name case-insensitively, which is needed because tab text is
     * upper-cased: a tab "SPORT" still finds a section named "Sport". A found section with a
     * colour uses it; a missing section or an empty colour uses the defaults_tabs_noSection
     * resource. If the edition is not a TemplateEdition or has no sections, the colour is left
     * unchanged.
     */
    private fun applySectionColour(sectionName: String?) {
        try {
            //Get sections from edition object to find the section colour.
            (mPageCollection as? TemplateEdition)?.getTemplateSections()?.let { sections ->
                if (sections.isNotEmpty()) {
                    val section = sections.find { it.name.equals(sectionName, ignoreCase = true) }
                    if (section != null) {
                        //Apply section colour from edition object
                        if (!TextUtils.isEmpty(section.colour)) {
                            mSectionTabs.setBackgroundColor(ColourUtils.parseColour(section.colour))
                        } else {
                            mSectionTabs.setBackgroundColor(Color.parseColor(getString(R.string.defaults_tabs_noSection)))
                        }
                    } else {
                        mSectionTabs.setBackgroundColor(Color.parseColor(getString(R.string.defaults_tabs_noSection)))
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    final override fun setTabAppearance(section: TabLayout.Tab?, selected: Boolean) {
        super.setTabAppearance(section, selected)
        try {
            // Non-String tab text becomes null, which matches no section and so gives the default
            // colour.
            applySectionColour(section?.text as? String)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    override fun updateTab(tab: TabLayout.Tab?) {
        super.updateTab(tab)
        try {
            // The background is applied after super.updateTab, so it overrides any background the
            // superclass set.
            applyTabBackground(tab)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }
    }

    override fun buildImageOptions(): ImageOptions {
        val imageOptions = super.buildImageOptions()
        // Loaded thumbnails are fitted inside their view without cropping.
        imageOptions.loadedScaleType = ImageView.ScaleType.FIT_CENTER
        return imageOptions
    }

    /**
     * Handles only TemplatePage; any other page, or an exception while building, falls through to
     * the superclass builder. The URL starts as the page thumbnail and each template branch may
     * replace it.
     */
    override fun buildPageBrowserPage(page: IBrowsable?): PageBrowserPage {
        try {
            //Template category
            if (page is TemplatePage) {
                val pageBrowserPage = PageBrowserPage()
                var url = page.thumbnailUrl
                pageBrowserPage.displayName = page.getOriginalTemplateName()

                // Treated as false when the SDK manager is unavailable; passed on to every
                // resolveLocalUrl call below.
                val isLowResEdition = SdkManagerInstance.sdkManager?.isLowResEdition(page.getEditionGuid()) ?: false
                when(page.getOriginalTemplateName()){
                    "templateArticle","page_pdf", "replica_pdf_page" ->{
                        // Section-level replica PDF pages get a null name, so no article headline
                        // is shown for them.
                        if(page.getOriginalTemplateName() == "replica_pdf_page"  && page.level == "section"){
                            //Do not use article title for section-level pdf replica pages.
                            pageBrowserPage.name = null
                        }else{
                            //Get main article
                            val mainArticle = page.getFullArticles().let { articles ->
                                if (articles != null && !articles.isEmpty()){
                                    // The first full article is taken as the main article. Without
                                    // articles the name becomes the page number, for example "Page
                                    // 7", and no article fallbacks run.
                                    articles[0]
                                }else{
                                    //If there are no articles, use the page number as name.
                                    pageBrowserPage.name = "Page " + page.getPageNum()
                                    null
                                }
                            }

                            mainArticle?.let { article ->
                                //Use lead asset as thumbnail, falling back to 1st video or 1st image.
                                article.leadAsset?.let { leadAsset ->
                                    if (leadAsset is TemplateImage) {
                                        // The lead asset's full and small image URLs are resolved
                                        // together; a lead asset of any other type leaves the URL
                                        // unchanged.
                                        url = SdkManagerInstance.sdkManager?.resolveLocalUrl(leadAsset.image, leadAsset.imageSmall, isLowResEdition, page.getEditionGuid())
                                    } else if (leadAsset is TemplateVideo){
                                        url = SdkManagerInstance.sdkManager?.resolveLocalUrl(leadAsset.videoImageUrl, leadAsset.videoImageUrlSmall, isLowResEdition, page.getEditionGuid())
                                    }
                                }

                                // The video and image fallbacks run only when the URL is still
                                // empty. If the page has a non-empty thumbnail and no usable lead
                                // asset, the thumbnail is kept and the first video and first image
                                // are never tried.
                                if(TextUtils.isEmpty(url)){
                                    if (article.getVideos() != null && article.getVideos().size > 0) {
                                        url = SdkManagerInstance.sdkManager?.resolveLocalUrl(article.getVideos()[0].videoImageUrl, article.getVideos()[0].videoImageUrlSmall, isLowResEdition, page.getEditionGuid())
                                    } else if (article.getImages() != null && article.getImages().size > 0) {
                                        url = SdkManagerInstance.sdkManager?.resolveLocalUrl(article.getImages()[0].image, article.getImages()[0].imageSmall, isLowResEdition, page.getEditionGuid())
                                    }
                                }

                                //Override page name with article headline
                                if (!TextUtils.isEmpty(article.headline)) {
                                    // The headline is preferred over the short headline; if both
                                    // are empty the name is left unset.
                                    pageBrowserPage.name = article.headline
                                } else if (!TextUtils.isEmpty(article.shortHeadline)) {
                                    pageBrowserPage.name = article.shortHeadline
                                }
                            }
                        }
                    }
                    "templateContents", "templateSection", "templateMultiArticles", "contents", "pdf", "jpeg", "advert_html", "advert_pdf" -> {
                        //Source section from page object
                        pageBrowserPage.name = page.section
                    }
                    "templateWebview" -> {
                        // The id is copied only for webview pages, and the URL is reset to the
                        // page thumbnail.
                        pageBrowserPage.id = page.id
                        url = page.thumbnailUrl
                        pageBrowserPage.name = (page.name)
                    }
                }

                //Use the page image as thumbnail if no url is found by this point.
                if (TextUtils.isEmpty(url)) {
                // Last fallback: popup mode uses the page id endpoint; otherwise a non-empty
                // iosPid uses the endpoint that also takes the encryption flag; otherwise the URL
                // is an empty string.
                if (mIsPopup) {
                    url = SdkManagerInstance.sdkManager?.readerManager?.endpointManager?.getPageJpgEndpoint(page.pageId, 0L).toString()
                } else if (!TextUtils.isEmpty(page.iosPid)) {
                    url = SdkManagerInstance.sdkManager?.readerManager?.endpointManager?.getPageJpgEndpoint(page.iosPid, page.isEncrypted, 0L).toString()
                }else{
                    url = ""
                }
            }
                // Every TemplatePage branch, including template names matched by no branch, ends
                // here. Unmatched names set only the display name.
                pageBrowserPage.url = url
                pageBrowserPage.isEncrypted = page.isEncrypted
                pageBrowserPage.number = page.getPageNum()
                return pageBrowserPage
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                e))
        }

        return super.buildPageBrowserPage(page)
    }

    /**
     * Falls back to the superclass typeface until applyFonts has loaded a title font.
     */
    final override fun getSelectedTabTypeface(): Typeface {
        return selectedTabTypeface ?: super.getSelectedTabTypeface()
    }

    final override fun getDefaultTabTypeface(): Typeface {
        return defaultTabTypeface ?: super.getDefaultTabTypeface()
    }

    final override fun getTextForSectionTab(readerSection: ReaderSection?): String {
        // Locale.ROOT makes the upper-casing independent of the device language, so tab text stays
        // comparable with section names in applySectionColour.
        return super.getTextForSectionTab(readerSection).uppercase(Locale.ROOT)
    }

    final override fun findTabForPage(page: IBrowsable?): TabLayout.Tab? {
        var tab: TabLayout.Tab? = null
        if(page!= null){
            try{
                // The page position is made 1-based to match section start pages. The loop scans
                // sections from last to first and stops at the first one that starts at or before
                // the page. Example: start pages 1, 5 and 12 with the page at index 6 give
                // position 7, and section 1 is chosen. If no section qualifies, the position
                // itself is used as the tab index.
                var currentPagePosition = mPages.indexOf(page) + 1
                //Find the last section starting at or before this page.
                var sectionIndex = currentPagePosition
                for(i in mSections.size - 1 downTo  0){
                    val section = mSections[i]
                    if(currentPagePosition >= section.startPage){
                        sectionIndex = i
                        break
                    }
                }
                // The tab index is taken as the section's index in mSections.
                tab = mSectionTabs.getTabAt(sectionIndex)

                // Finding the tab also recolours the tab strip for that tab's section.
                applySectionColour(tab?.text as String?)
            }catch (e: Throwable){
                ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e))
            }
        }
        return tab
    }

    companion object{
        const val DEFAULT_INDEX = 0
    }
}
