/*
 * Extends the engine's ReaderContainerActivity with a template-edition load path. loadContent
 * fetches the requested edition with pageType "template". loadContent(edition, options, listener)
 * then either keeps the reader fragment already showing that edition or removes it and lets the
 * base class build a new one. Targets inside the edition wait in the pending fields until
 * onContentLoaded or a ready reader runs applyPendingNavigation, which clears them. From
 * setupComponents until onDestroy the activity observes the engine's action manager. handleAction
 * consumes browser and text-size actions and passes everything else to the base. Browsers sit on
 * the back stack, and back presses close them before anything else.
 */
package com.sollario.timessdk.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.fragment.reader.IReader
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.manager.ActivityTransitionRunnable
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.widget.TemplateFontAdjusterView
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The reader of template editions: the engine's reader container with the template reader's
 * header and footer bars, the edition and saved-content browsers, a bookmarks mode (the saved
 * pages in a BookmarkReader), the font adjuster (the footer's text-size item) and read-aloud view, and the page it was asked to
 * open (extras "arg_edition_id", "arg_pagenum", "arg_article_guid") applied once the edition is in.
 */
open class TemplateReaderActivity : ReaderContainerActivity() {

    /** Where to go once the edition is loaded: a section, a page number or a page id. */
    var pendingSectionId: String? = null
    /**
     * -1 means no page number is pending; applyPendingNavigation resets it to -1.
     */
    var pendingPageNum: Int = -1
    var pendingPageId: String? = null

    /**
     * In bookmarks mode, loadContent skips the edition fetch and shows the BookmarkReader in the
     * reader's container.
     */
    var bookmarkMode: Boolean = false
    var bookmarkReader: BookmarkReader? = null
    /**
     * Set when a browser or the page browser opens. It is cleared by hideBrowser and by a
     * CLOSE_VIEW from the page browser, and onBackPressed reads it.
     */
    var isPageBrowserVisible: Boolean = false
    var isInteractionLocked: Boolean = false

    var videoPlaceholderImage: String? = null
    var videoPlaceholderBitmap: Bitmap? = null
    var galleryPlaceholderImage: String? = null
    var galleryPlaceholderBitmap: Bitmap? = null

    /**
     * lazy, so the delegate is made on first use, after the activity exists.
     */
    val delegate: TemplateReaderDelegate by lazy { TemplateReaderDelegate(this) }

    val sdkManager: SdkManager?
        get() = SdkManagerInstance.sdkManager

    val configModel: ConfigModel?
        get() = sdkManager?.configModel

    /** The reader's settings from the engine config (null before it is loaded). */
    val configSettings: PSConfigGenericReaderSettings?
        get() = getConfigSettings() as? PSConfigGenericReaderSettings
            ?: ReaderManagerInstance.getInstance()?.getConfigManager()?.getConfig()?.reader?.settings as? PSConfigGenericReaderSettings

    val readerFragmentTarget: Int
        @JvmName("readerFragmentTargetValue") get() = mReaderTarget

    fun getReaderFragmentTarget(): Int = mReaderTarget

    /**
     * loadPageById puts the bookmarks reader in this container, so a subclass can move it by
     * overriding this.
     */
    open fun getReaderFragmentTargetId(): Int = mReaderTarget

    override fun getLayout(): Int = R.layout.activity_template_reader

    override fun setupViews() {
        super.setupViews()
        // Created only when missing, so calling setupViews again keeps the existing bookmarks
        // reader.
        if (bookmarkMode && bookmarkReader == null) bookmarkReader = createBookmarkReader()
    }

    /** The header bar from the config (its Bookmark and Share items act on the page in view). */
    override fun setupHeader(useToolbarIcons: Boolean) = setupHeaderNavBar(configModel?.headerToolbar?.config, false, true)

    override fun setupComponents() {
        super.setupComponents()
        // Registering and enabling the observer is what routes actions to handleAction; onDestroy
        // removes it.
        setupFooter()
        ReaderManagerInstance.getInstance()?.getActionManager()?.let {
            it.addObserver(this)
            it.enableObserver(this)
        }
    }

    /** Finds the footer bar and sets it up from the config. */
    open fun setupFooter() {
        // Looked up only once. The footer is marked loaded even when the config has no footer bar.
        if (mFooterNavBar == null) mFooterNavBar = findViewById(R.id.footerNavigationBar)
        val footer = configModel?.footerToolbar?.config
        // The anonymous listener overrides nothing, so the interface's default methods apply.
        if (footer != null) mFooterNavBar?.setup(footer, object : PSNavigationBarView.INavigationBarListener {})
        mFooterNavBar?.setLoaded(true)
    }

    open fun createBookmarkReader(): BookmarkReader = BookmarkReader()

    open fun createEditionsBrowserFragment(): EditionsBrowserFragment = EditionsBrowserFragment()

    open fun createMyContentBrowserFragment(): MyContentBrowserFragment = MyContentBrowserFragment()

    /** The work that fetches the editions browser's editions for the listener (see loadEditions). */
    open fun createTransitionRunnable(browsableListener: EditionsResultListener?): Runnable =
        ActivityTransitionRunnable(TRANSITION_LOAD_EDITIONS, this, browsableListener)

    /** The edition shown; in bookmarks mode subclasses give the saved page's edition. */
    open fun getCurrentEdition(): PageCollection? = mCurrentEdition

    /** The reader can take navigation once its edition is in. */
    open fun isReaderReady(): Boolean = mReaderFragment?.hasContent() == true

    override fun loadContent() {
        // The guid asked for in the extras wins over the edition already shown.
        val guid = if (!TextUtils.isEmpty(mRequestedEditionGuid)) mRequestedEditionGuid else mCurrentEdition?.getEditionGuid()
        // Bookmarks mode ignores the guid and opens the requested article id in the bookmarks
        // reader.
        if (bookmarkMode) {
            loadPageById(mRequestedArticleGuid)
            return
        }
        // Targets are stored before the fetch, so they are still there when onContentLoaded
        // applies them.
        if (mRequestedPnum > -1) pendingPageNum = mRequestedPnum
        if (!TextUtils.isEmpty(mRequestedArticleGuid)) pendingPageId = mRequestedArticleGuid
        // With no guid, the base class's own load path runs, and the pending targets stay set.
        if (guid == null) {
            super.loadContent()
            return
        }
        val options = ContentOptions(mInitialContentOptions)
        options.pageType = "template"
        ReaderManagerInstance.getInstance()?.getContentManager()?.getEdition(guid, options, object : IContentManager.IContentListener<ReaderEdition> {
            override fun deliverContent(content: ReaderEdition?) {
                // A null edition ends here: nothing loads and no failure is reported.
                if (content == null) return
                mCurrentEdition = content
                loadContent(content, options, null)
            }

            override fun failed(exception: ContentException?) {
                // A null exception is replaced by an INVALID_EDITION one, so onContentException
                // always gets a value.
                onContentException(exception ?: ContentException(ContentException.Reason.INVALID_EDITION, getLogTag()))
            }
        })
    }

    /** Opens the edition in the reader with the options; the listener hears when it is in. */
    open fun loadContent(edition: PageCollection?, options: ContentOptions?, listener: IContentManager.IContentListener<IContent>?) {
        try {
            if (edition is ReaderEdition) {
                mCurrentEdition = edition
                ReaderManagerInstance.getInstance()?.setCurrentEdition(edition)
            }
            val extras = Bundle()
            (options ?: mInitialContentOptions).writeTo(extras)
            edition?.getEditionGuid()?.let { extras.putString(ContentOptions.ARG_EDITION_ID, it) }
            val reader = mReaderFragment
            // The same edition in an added reader is not reloaded; only the pending targets are
            // applied. For example, a reader showing guid A asked for A navigates, while asked for
            // B it is rebuilt.
            if (reader != null && reader.isAdded && reader.getPageCollection()?.getEditionGuid() == edition?.getEditionGuid()) {
                applyPendingNavigation()
            } else {
                // The base loadContent reads the new extras from the intent. The old reader is
                // removed at once with commitNow and the field is cleared, so the base class
                // starts without one.
                intent.putExtras(extras)
                reader?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
                mReaderFragment = null
                super.loadContent()
            }
            // The listener hears of the edition right after the load is started or reused, not
            // when its pages are in.
            if (edition != null) listener?.deliverContent(edition)
        } catch (t: Throwable) {
            // Any error becomes an EXCEPTION-reason ContentException that is given to the listener
            // and also reported.
            val e = ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)
            listener?.failed(e)
            ReaderManager.reportError(e)
        }
    }

    /** Keeps where to go in the edition (a page number or a pull-out's section) for when it is in. */
    open fun loadContent(browsable: IBrowsable?, pullout: TemplatePullout?, pageNum: Int) {
        if (pageNum > -1) pendingPageNum = pageNum
        if (pullout != null) pendingSectionId = pullout.sectionid
        // Navigation happens now only for the edition already shown and a ready reader. Otherwise
        // the targets wait for onContentLoaded, and a null browsable only stores them.
        if (browsable != null && browsable.getEditionGuid() == mCurrentEdition?.getEditionGuid() && isReaderReady()) applyPendingNavigation()
    }

    override fun onContentLoaded() {
        super.onContentLoaded()
        applyPendingNavigation()
    }

    /** Goes to the pending section, page number or page id (the first one set) and clears them. */
    fun applyPendingNavigation() {
        val reader = mReaderFragment ?: return
        when {
            // Only the first target set is used, in the order section, page number, page id. With
            // pendingSectionId "sports" and pendingPageNum 3, only the section is used. An id not
            // in the page groups (index -1) moves nothing.
            !TextUtils.isEmpty(pendingSectionId) -> reader.getPageGroups()?.getIndexForId(pendingSectionId)?.takeIf { it > -1 }?.let { reader.goToIndex(it) }
            pendingPageNum > -1 -> reader.goToPage(pendingPageNum)
            !TextUtils.isEmpty(pendingPageId) -> reader.getPageGroups()?.getIndexForId(pendingPageId)?.takeIf { it > -1 }?.let { reader.goToIndex(it) }
        }
        // All three are cleared, even unused or unresolved ones, so an old target never fires on a
        // later load.
        pendingSectionId = null
        pendingPageNum = -1
        pendingPageId = null
    }

    /** Shows the page with the id: in bookmarks mode in the bookmarks reader, else in the edition. */
    open fun loadPageById(pageGuid: String?) {
        if (bookmarkMode) {
            // The bookmarks reader is reused when present, and its arguments and delegate are set
            // on every call.
            val reader = bookmarkReader ?: createBookmarkReader().also { bookmarkReader = it }
            val args = Bundle()
            args.putString(ARG_CURRENT_PAGE_ID, pageGuid)
            reader.arguments = args
            reader.contentDelegate = delegate
            // replace swaps out whatever fragment holds the reader container. commit is
            // asynchronous, so the reader appears after this returns.
            supportFragmentManager.beginTransaction().replace(getReaderFragmentTargetId(), reader).commit()
            return
        }
        pendingPageId = pageGuid
        // If the reader is not ready, the id waits for onContentLoaded.
        if (isReaderReady()) applyPendingNavigation()
    }

    /** The reader moved to another page: the bars show that page's states. */
    open fun onPageIndexChanged(pageIndex: Int) {
        // Both bars get TOOLBAR_CHANGED so their items can show the new page's states.
        mHeaderNavBar?.handleAction(Action(ActionName.TOOLBAR_CHANGED, getLogTag()))
        mFooterNavBar?.handleAction(Action(ActionName.TOOLBAR_CHANGED, getLogTag()))
    }

    /** Sends a tapped item's action (with its new state). */
    open fun handleSingleAction(action: Action?, state: PSConfigItemState.ITEM_STATE?) {
        // The action and state are wrapped into one-element lists.
        onStateChanged(arrayListOf(action), arrayListOf(state))
    }

    /** Sends the actions of items whose state changed. */
    fun onStateChanged(actions: ArrayList<Action?>, states: ArrayList<PSConfigItemState.ITEM_STATE?>) {
        // Without an action manager, actions are dropped. Null entries are skipped, and default
        // params are added before each notify.
        val manager = ReaderManagerInstance.getInstance()?.getActionManager() ?: return
        for (action in actions) {
            if (action == null) continue
            manager.addDefaultParams(action)
            manager.notify(action)
        }
    }

    /** Acts on the parameters of an action a page passed up: a view to show, or a page to open. */
    fun handleActionParams(params: HashMap<ActionParam, Any>?) {
        // Only the first parameter present is acted on, in the order CUSTOM_VIEW, PAGE_GUID,
        // PAGE_NUM. A value of the wrong type, such as a Long page number, fails its cast and is
        // skipped.
        if (params == null) return
        (params[ActionParam.CUSTOM_VIEW] as? String)?.let { showCustomView(it) ; return }
        (params[ActionParam.PAGE_GUID] as? String)?.let { loadPageById(it); return }
        (params[ActionParam.PAGE_NUM] as? Int)?.let { mReaderFragment?.goToPage(it) }
    }

    /** Shows a view of the reader: "PageBrowser" (the reader's, in pageBrowser_container), "Editions" or "MyContent". */
    open fun showCustomView(customView: String?) {
        // Other names do nothing. For "Editions", the runnable runs at once, and the browser is
        // made and shown only when its listener gets the editions.
        when (customView) {
            "Editions" -> createTransitionRunnable { editions ->
                val browser = createEditionsBrowserFragment()
                // editions can be null when loadEditions found no content manager or the database
                // read failed.
                browser.pages = editions
                showBrowser(browser)
            }.run()
            "MyContent" -> showBrowser(createMyContentBrowserFragment())
            "PageBrowser" -> {
                isPageBrowserVisible = true
                mReaderFragment?.showPageBrowser(R.id.pageBrowser_container)
            }
        }
    }

    private fun showBrowser(fragment: Fragment) {
        // The browser is added over the reader, not swapped in, and goes on the back stack so
        // hideBrowser's popBackStack removes it.
        isPageBrowserVisible = true
        supportFragmentManager.beginTransaction().add(R.id.reader_fragment_inlayTarget, fragment, BROWSER_TAG)
            .addToBackStack(BROWSER_TAG).commit()
    }

    /** An edition or pull-out chosen in a browser: it opens in the reader. */
    open fun onBrowsableSelected(browsable: IBrowsable?, pullout: TemplatePullout?, delta: Int, isCurrentEdition: Boolean) {
        // The browser closes first; a selection that is not a ReaderEdition only closes it.
        hideBrowser()
        if (browsable is ReaderEdition) {
            if (pullout != null) pendingSectionId = pullout.sectionid
            // A different edition reloads. With isCurrentEdition true and the same guid,
            // loadContent takes its reuse branch and still only navigates.
            if (isCurrentEdition || browsable.getEditionGuid() != mCurrentEdition?.getEditionGuid()) loadContent(browsable, ContentOptions(mInitialContentOptions), null)
            else applyPendingNavigation()
        }
    }

    /** Closes the editions or saved-content browser when one is open. */
    fun hideBrowser() {
        // Only one back-stack entry is popped. The flag is cleared even when nothing was open.
        if (supportFragmentManager.findFragmentByTag(BROWSER_TAG) != null || supportFragmentManager.findFragmentById(R.id.pageBrowser_container) != null) supportFragmentManager.popBackStack()
        isPageBrowserVisible = false
    }

    /** How far a page is pushed in by the header (top) or footer bar: the bar's height while it is shown over the reader, else 0; -1 with no bar. */
    fun computePageOffset(templatePage: TemplatePage?, top: Boolean): Int {
        // -1 with no bar, and 0 when the bar is not visible or the config has no overlay mode. A
        // visible footer 120 px high in overlay mode gives 120.
        val bar = (if (top) mHeaderNavBar else mFooterNavBar) ?: return -1
        if (bar.lifeCycleState != PSNavigationBarView.NavBar_LifeCycle.VISIBLE) return 0
        return if (configSettings?.navbarOverlayMode == true) bar.height else 0
    }

    fun showErrorMessage(title: String?, message: String?) {
        // A dialog on a finishing or destroyed activity would have no window to attach to.
        if (isFinishing || isDestroyed) return
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    open fun showNavBar() {
        mHeaderNavBar?.show()
    }

    open fun showFooterNavBar() {
        mFooterNavBar?.show()
    }

    fun hideNavBar(animate: Boolean) {
        mHeaderNavBar?.hideToolbar(animate)
    }

    fun hideFooterNavBar(animate: Boolean) {
        mFooterNavBar?.hideToolbar(animate)
    }

    /** Shows the text-size adjuster above the footer (made on first use). */
    fun showFontAdjusterView() {
        val adjuster = mFontAdjuster
        // The first call creates the adjuster and adds it to fontAdjuster_container; later calls
        // only show it.
        if (adjuster != null) adjuster.showView()
        else mFontAdjuster = TemplateFontAdjusterView(this).also { findViewById<ViewGroup>(R.id.fontAdjuster_container).addView(it) }
    }

    fun hideFontAdjusterView() {
        // Hiding calls onDestroy on the adjuster but keeps it in mFontAdjuster, so the next show
        // uses showView on that same instance.
        mFontAdjuster?.onDestroy()
    }

    fun hideTTSView() {
        mTTSViewProvider?.hideTTS()
    }

    /** What to read aloud: the template page in view. */
    open fun getTTsData(): TTSData? = (mReaderFragment?.getCurrentPage() as? TemplatePage)?.let { buildTtsData(it) }

    fun buildTtsData(page: TemplatePage): TTSData {
        val data = TTSData()
        data.id = page.getId()
        // The headline is the title; a page without one uses its name.
        data.title = page.headline ?: page.getName()
        // Null parts are left out. A page with headline "H" and byline "B" only gives "H\nB".
        data.text = listOfNotNull(page.headline, page.subHeadline, page.byline, page.description).joinToString("\n")
        // The language is that of the first locale in the app's resources configuration.
        data.language = resources.configuration.locales[0]?.language
        return data
    }

    override fun handleAction(action: Action?): Boolean {
        // Only the three known custom views are consumed here; other OPEN_CUSTOM_VIEW actions
        // reach the base class.
        if (action?.getName() == ActionName.OPEN_CUSTOM_VIEW) {
            val view = action.getParam(ActionParam.CUSTOM_VIEW) as? String
            if (view == "Editions" || view == "MyContent" || view == "PageBrowser") {
                showCustomView(view)
                return true
            }
        }
        // the page browser closed itself (a thumbnail was tapped)
        if (action?.getName() == ActionName.CLOSE_VIEW && action.getOrigin() == "PAGE_BROWSER") isPageBrowserVisible = false
        // The footer's "textsize" menu opens the font adjuster and is consumed.
        if (action?.getName() == ActionName.OPEN_CUSTOM_MENU && action.getParam(ActionParam.CUSTOM_VIEW) == "textsize") {
            showFontAdjusterView()
            return true
        }
        if (action?.getName() == ActionName.UPDATE_SETTING && action.getParam(ActionParam.FONT_SIZE) != null) {
            // the reader's text size is kept, and the pages the pager holds are filled again at that size
            sdkManager?.applySetting(action)
            // Only pages the adapter has already created are touched. Clearing html makes each one
            // render its page again through onPageLoaded.
            val pages = mReaderFragment?.mPagesAdapter
            for (i in 0 until (pages?.count ?: 0)) (pages?.getExistingFragment(i) as? TemplatePageFragment)?.let { page ->
                page.html = null
                page.mPageCallback?.onPageLoaded(page.templatePage)
            }
        }
        // Everything not consumed above reaches the base class, including the font-size update
        // after the pages were refreshed.
        return super.handleAction(action)
    }

    override fun onBackPressed() {
        // Back closes an open browser first, then a visible font adjuster, and only then goes to
        // the base class.
        if (isPageBrowserVisible) {
            hideBrowser()
            return
        }
        if (mFontAdjuster?.visibility == View.VISIBLE) {
            hideFontAdjusterView()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Matches the addObserver in setupComponents.
        ReaderManagerInstance.getInstance()?.getActionManager()?.removeObserver(this)
        super.onDestroy()
    }

    companion object {
        /**
         * The argument key under which loadPageById gives the bookmarks reader its page id.
         */
        const val ARG_CURRENT_PAGE_ID = "currentpageid"
        /**
         * The same tag is used to add a browser, to push it on the back stack, and to find it in
         * hideBrowser.
         */
        const val BROWSER_TAG = "templateReaderBrowser"
        /** The ActivityTransitionRunnable task that loads the editions browser's editions. */
        const val TRANSITION_LOAD_EDITIONS = 9

        /**
         * A fixed string, so subclasses use the same tag as action origin and error source.
         */
        @JvmStatic
        fun getLogTag(): String = "TemplateReaderActivity"

        /** The activity's footer bar. */
        @JvmStatic
        fun getNavBar(activity: TemplateReaderActivity): PSNavigationBarView? = activity.mFooterNavBar

        @JvmStatic
        fun getPageReader(activity: TemplateReaderActivity): IReader? = activity.mReaderFragment

        /** Lists the stored editions of the current edition's publication to the listener. */
        @JvmStatic
        fun loadEditions(activity: TemplateReaderActivity, listener: EditionsResultListener?) {
            // With no current edition, a null publication id is passed to the database query
            // as-is.
            val publicationId = activity.getCurrentEdition()?.getPublicationId()
            val manager = ReaderManagerInstance.getInstance()?.getContentManager()
            if (manager == null) {
                // Without a content manager, the listener gets null at once.
                listener?.result(null)
                return
            }
            manager.getEditionListFromDb(publicationId, null, object : IContentManager.IContentListener<List<PageCollection>> {
                override fun deliverContent(content: List<PageCollection>?) {
                    // Later-dated editions come first; a null list gives the listener null.
                    listener?.result(content?.sortedByDescending { it.getDate() })
                }

                override fun failed(exception: ContentException?) {
                    listener?.result(null)
                }
            }, ContentOptions())
        }
    }
}
