/*
 * A reader fragment built on the SDK's toolbar reader. It picks header and footer toolbar configs
 * from the current page's template name, and it hosts popovers, page browsers, a bookmark reader
 * and edition switching on top of the reader. Incoming actions reach handleAction, which
 * dispatches on the action name and the custom-view string to methods that commit child fragment
 * transactions into the page browser, popover or reader inlay containers. handleAction then always
 * passes the action on to the superclass. The flags bookmarkMode, standaloneVisible,
 * mediaPopoverShown and isPageBrowserVisible record which overlay is up, and they steer
 * onBackPressed and toolbar selection. Almost every method catches any Throwable and reports it
 * through ReaderManager.reportError instead of rethrowing.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.`object`.misc.ActionStateHolder
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.WebViewFragment
import com.sollario.reader_sdk.fragment.reader.IReader
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.fragment.simple.PdfFragment
import com.sollario.reader_sdk.fragment.withtoolbar.PSReaderWithToolbarFragment
import com.sollario.reader_sdk.fragment.withtoolbar.ReaderWithToolbarFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.openLogin
import com.sollario.timessdk.sdk.published.getEditionsModel
import com.sollario.timessdk.sdk.published.PublishedEditionsManager
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.reader.bookmark.currentTemplatePage
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentAccessExpired
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleMedia
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentEditionUpdated
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentErrorMessage
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreens
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentOldArticle
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentWorking
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

import kotlin.math.roundToInt
import kotlin.reflect.KClass

/**
 * Same as ReaderWithToolbarFragment only with support for different navbar options for diff page types
 */
@Deprecated("Deprecated")
open class EditionsWithToolbarFragment : PSReaderWithToolbarFragment() {

    /**
     * Holds the popover shown for "oldContent". Its own listener and onBackPressed remove it,
     * optionally force a refresh of its editionId, and then set this field back to null.
     */
    var oldArticleFragment: FragmentOldArticle? = null
    /**
     * Set for both the "workingDialog" and the "errorMessage" popovers, so hideWorkingDialog and
     * the error dismiss listener remove whichever of the two was shown last.
     */
    var workingFragment: FragmentWorking? = null
    /**
     * Kept so that a CLOSE_VIEW action whose custom view is "accessExpired" can remove this
     * popover again.
     */
    var accessExpiredFragment: FragmentAccessExpired? = null
    /**
     * The reader created by openBookmarks. While bookmarkMode is true, getCurrentPage and the
     * delegate prefer its current template page over the main reader's page.
     */
    var bookmarkReader: BookmarkReader? = null
    /**
     * True from openBookmarks until onBackPressed leaves bookmarks. While it is true, both toolbar
     * lookups return the bookmark configs whatever the template is, and share and remove-bookmark
     * actions target the bookmark reader.
     */
    var bookmarkMode = false
    /**
     * Copied from SdkManagerInstance in setupViews. The toolbar config lookups read configModel
     * through this field, so until setupViews runs they find no config and return null.
     */
    var sdkManager: SdkManager? = null
    /**
     * Also captured in setupViews and read by getConfigMenu, setupHeader and setupFooter.
     * onConfigDownloaded refreshes it by calling setupViews again.
     */
    var configModel: ConfigModel? = null
    /**
     * Created in setupComponents. It is the same delegate handed to the nav bars, the
     * TemplateReader, the bookmark reader and the old-article popover.
     */
    var delegate: ComponentsDelegate? = null

    var cachedBitmap: Bitmap? = null

    var pendingName: String? = null

    var secondaryBitmap: Bitmap? = null
    var pendingPublication: String? = null

    var popoverContainer: View? = null

    var readerContainer: View? = null
    /**
     * The overlay that setTouchBlockerVisibility shows and hides. setupViews makes a tap on it act
     * as a back press.
     */
    var touchBlocker: View? = null

    /**
     * Handed to the TemplateReader in setReader and then cleared, so it reaches only the next
     * reader. openBrowsable also uses it when it loads a different edition without a pullout.
     */
    var pendingSectionId: String? = null

    /**
     * Set by the delegate's onPageLoadRequested to the current page's id. setReader forwards it to
     * the reader and clears it, and openBrowsable uses it to jump within the same edition.
     */
    var pendingPageId: String? = null

    /**
     * True while a modal popover (access expired, working, edition update, error or old content)
     * is up. onBackPressed then skips normal back handling and only removes an old-article
     * popover.
     */
    var standaloneVisible = false
    /**
     * Set when the media popover opens. In bookmark mode the next back press just clears it
     * instead of leaving bookmark mode.
     */
    var mediaPopoverShown = false
    var showClose = true
    /**
     * -1 means no jump. setReader forwards the value to the reader and resets it to -1.
     */
    var postLoadPageJumpNum = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read from resources before the superclass's onCreate. Only showEditionsBrowser reads it,
        // to set the editions browser's close button.
        showClose = resources.getBoolean(R.bool.browser_editions_showClose)
        super.onCreate(savedInstanceState)
    }

    /**
     * Gets config for the header navigation bar.
     */
    override fun getConfigHeaderNavBar(): IConfigNavigationBar? {
        // Resolves a header config from the current page's original template name. If one matches,
        // it resizes the header bar, schedules the config params to be reapplied and returns the
        // config. Otherwise, or on any exception, the superclass's header config is returned.
        try {
            val currentPage = mReaderFragment?.getCurrentPage()
            // Pages that are not TemplatePage cast to null, so getHeaderToolbarConfig receives a
            // null name and, outside bookmark mode, returns null.
            val templatePage = currentPage as? TemplatePage
            val config = getHeaderToolbarConfig(templatePage?.getOriginalTemplateName())
            if (config != null) {
                config.height?.let {
                    if (it > 0) {
                        // A positive configured height is scaled by the SDK's text scale, which
                        // defaults to 1 without an SDK manager. For example, height 48 at
                        // textScale 1.25 gives 60 after roundToInt.
                        mHeaderNavBar?.updateHeight((it * (SdkManagerInstance.sdkManager?.textScale ?: 1f)).roundToInt())
                        // The params are applied in a posted runnable, so they run on a later turn
                        // of the bar's message queue and use the height the bar reports at that
                        // time, after updateHeight.
                        mHeaderNavBar?.post {
                            mHeaderNavBar?.applyConfigParams(getPSHeaderConfig(), mHeaderNavBar?.getHeight()?.toFloat())
                        }
                    } else {
                        // A zero or negative height leaves the bar's height alone, but the header
                        // params are still reapplied the same way.
                        mHeaderNavBar?.post {
                            mHeaderNavBar?.applyConfigParams(getPSHeaderConfig(), mHeaderNavBar?.getHeight()?.toFloat())
                        }
                    }
                } ?: run {
                    // A config with no height at all also gets the params reapplied at the bar's
                    // current height.
                    mHeaderNavBar?.post {
                        mHeaderNavBar?.applyConfigParams(getPSHeaderConfig(), mHeaderNavBar?.getHeight()?.toFloat())
                    }
                }
                return config
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        return super.getConfigHeaderNavBar()
    }

    /**
     * Maps a template name to one header config. "templateArticle", "page_pdf" and
     * "templateMultiArticles" use articleConfig; advert, "pdf" and "jpeg" templates use
     * advertConfig; contents and section templates use sectionConfig; "replica_pdf_page" uses
     * replicaConfig. Any other name, including null, gives null. In bookmark mode the name is
     * ignored and bookmarkConfig is used.
     */
    fun getHeaderToolbarConfig(templateName:String?): ToolbarConfig? {
        val config = if (!bookmarkMode) {
            when (templateName) {
                "templateArticle", "page_pdf", "templateMultiArticles" -> {
                    sdkManager?.configModel?.headerToolbar?.articleConfig
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> {
                    sdkManager?.configModel?.headerToolbar?.advertConfig
                }
                "contents", "templateContents", "templateSection" -> {
                    sdkManager?.configModel?.headerToolbar?.sectionConfig
                }
                "replica_pdf_page" -> {
                    sdkManager?.configModel?.headerToolbar?.replicaConfig
                }
                else -> null
            }
        } else {
            sdkManager?.configModel?.headerToolbar?.bookmarkConfig
        }
        // Runs even for a null config, which leaves mBackBtnInToolbar false. For a non-null config
        // it may also enable or disable item states inside it.
        updateBackButton(config)
        return config
    }

    /**
     * Gets config for the footer navigation bar.
     */
    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        // Unlike the header, the footer config is returned even when it is null, so the superclass
        // fallback is reached only after an exception. Heights are scaled as for the header, but
        // no params are reapplied here.
        try {
            val currentPage = mReaderFragment?.currentPage
            val templatePage = currentPage as? TemplatePage
            val config = getFooterToolbarConfig(templatePage)
            config?.height?.let {
                if (it > 0) {
                    mFooterNavBar?.updateHeight((it * (SdkManagerInstance.sdkManager?.textScale ?: 1f)).roundToInt())
                }
            }
            return config
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        return super.getConfigFooterNavBar()
    }

    /**
     * Differs from the header mapping in two ways. Unmatched templates, including a null page,
     * fall to sectionConfig instead of null. Article templates whose section is "puzzles", in any
     * letter case, use puzzlesConfig when it exists and articleConfig otherwise.
     */
    fun getFooterToolbarConfig(page:TemplatePage?): ToolbarConfig? {
        val config = if (!bookmarkMode) {
            when(page?.getOriginalTemplateName()) {
                "templateArticle", "page_pdf", "templateMultiArticles" -> {
                    // A page whose section is null compares unequal here, so it gets
                    // articleConfig.
                    if (page?.getSection().equals("puzzles", ignoreCase = true)) {
                        sdkManager?.configModel?.footerToolbar?.puzzlesConfig ?: sdkManager?.configModel?.footerToolbar?.articleConfig
                    } else {
                        sdkManager?.configModel?.footerToolbar?.articleConfig
                    }
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> {
                    sdkManager?.configModel?.footerToolbar?.advertConfig
                }
                "replica_pdf_page" ->{
                    sdkManager?.configModel?.footerToolbar?.replicaConfig
                }
                else -> sdkManager?.configModel?.footerToolbar?.sectionConfig
            }
        } else {
            sdkManager?.configModel?.footerToolbar?.bookmarkConfig
        }
        updateBackButton(config)
        return config
    }

    /**
     * Gets config for the main menu.
     */
    override fun getConfigMenu(): IConfigMenu? {
        // The settings come from the configModel field, not from sdkManager.configModel, and they
        // are passed to addDeveloperMenu even when null. The superclass menu is used when there is
        // no SDK manager or no settings.
        var settings: Settings? = null
        sdkManager?.let {
            settings = configModel?.settings
            it.addDeveloperMenu(settings)
        }
        return settings ?: super.getConfigMenu()
    }

    /**
     * In bookmark mode the bookmark reader's current template page wins. If that reader has no
     * page yet, the main reader's page from the superclass is returned.
     */
    override fun getCurrentPage(): BaseReaderPage? {
        if (bookmarkMode) {
            val page: TemplatePage? = bookmarkReader?.currentTemplatePage
            if (page != null) {
                return page
            }
        }
        return super.getCurrentPage()
    }

    override fun getLayout(): Int {
        try {
            // The overlay layout is chosen only when settings exist and navbarOverlayMode is true.
            // Missing settings or an exception give the standard layout.
            return if (getConfigSettings() == null || !getConfigSettings().navbarOverlayMode) {
                R.layout.activity_templatereader
            } else {
                R.layout.activity_templatereader_overlay
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        return R.layout.activity_templatereader
    }

    /**
     * Jumps the reader to the first page group that contains a pullout page whose section equals
     * the given section's name. The casts require a TemplateReader holding a TemplateEdition;
     * otherwise the exception is reported and nothing moves.
     */
    fun goToSectionPullout(a_section: TemplateSection) {
        try {
            // For example, if group 2 is the first group containing a pullout page of section
            // "Sport", goToIndex(2) is called. A null pageGroups list gives -1, the same as no
            // match.
            val index = ((mReaderFragment as TemplateReader).pageCollection as TemplateEdition).pageGroups?.indexOfFirst { it?.pages?.any { (it as TemplatePage).section == a_section.getName() && it.isPullout } == true } ?: -1
            if (index != -1) {
                (mReaderFragment as TemplateReader).goToIndex(index)
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Sends a SHOWN_VIEW action carrying the current edition id and the given view name, after the
     * action manager adds its default params. It is called when My Content, settings, bookmarks,
     * helper screens, the old-article popover or a web view popover is shown.
     */
    fun notifyViewShown(a_view: String?) {
        try {
            val action = Action(Action.ActionName.SHOWN_VIEW, javaClass.simpleName)
            action.addParam(Action.ActionParam.EDITION_GUID, delegate?.getPageCollection()?.getId())
            action.addParam(Action.ActionParam.CUSTOM_VIEW, a_view)
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(action)
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(action)
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * After the superclass starts loading, the helper screens are offered once. It is the presence
     * of the "shownTutorial" key, not its value, that stops them. The key is written even when
     * showHelperScreens returned early because no screens are configured.
     */
    override fun loadContent(a_edition: ReaderEdition, a_options: ContentOptions, a_listener: ReaderLoadListener) {
        super.loadContent(a_edition, a_options, a_listener)
        try {
            val userPrefs = ReaderPreferences.getUserPrefs()
            val shownTutorial = userPrefs.contains("shownTutorial")
            if (!shownTutorial) {
                showHelperScreens("helper")
                userPrefs.edit().putBoolean("shownTutorial", true).apply()
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Dispatches on the action name inside one try block. Whatever happens, the action is then
     * passed to super.handleAction and that result is returned, so this method adds behaviour on
     * top of the superclass rather than consuming actions.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {
                Action.ActionName.OPEN_BOOKMARK -> {
                    // A non-empty page guid opens the bookmark reader at that page, or scrolls the
                    // existing bookmark reader to it when bookmarks are already open. Empty or
                    // non-String guids are ignored.
                    val id = action?.params?.get(Action.ActionParam.PAGE_GUID)
                    if (id is String && !TextUtils.isEmpty(id)) {
                        if (!bookmarkMode) {
                            openBookmarks(id)
                        } else {
                            bookmarkReader?.scrollToPage(id)
                        }
                    }
                }
                Action.ActionName.REMOVE_BOOKMARK -> {
                    if (bookmarkMode) {
                        // Acts only in bookmark mode. getCurrentPage then returns the bookmark
                        // reader's page, which is removed against the main reader's page
                        // collection.
                        SdkManagerInstance.sdkManager?.readerManager?.bookmarkManager?.removeBookmark(getCurrentPage(), mReaderFragment.pageCollection, true, null)
                    }
                }
                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                    val params = action?.params
                    if (params != null && params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                        val arg = params[Action.ActionParam.CUSTOM_VIEW]
                        if (arg is String && !TextUtils.isEmpty(arg)) {
                            when (arg) {
                                "MyContent" -> {
                                    // "MyContent" and "Editions" work as toggles. When any page
                                    // browser is already visible, the request becomes a back press
                                    // that closes it instead of opening a second browser.
                                    if (!isPageBrowserVisible) {
                                        showMyContent(arg)
                                    } else {
                                        onBackPressed()
                                    }
                                }
                                "Editions" -> {
                                    if (!isPageBrowserVisible) {
                                        loadEditionsBrowser(arg)
                                    } else {
                                        onBackPressed()
                                    }
                                }
                                "Settings" -> {
                                    try {
                                        notifyViewShown(arg)
                                        mMenuDrawer.openDrawer()
                                    } catch(t: Throwable) {
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                                    }
                                }
                                "DismissSettings" -> {
                                    onBackPressed()
                                }
                                "custom", "webview" -> {
                                    // Links open only when the network is available. VALUE
                                    // supplies the link's name and URI its address, and a
                                    // non-String URI is silently ignored. Offline, an error
                                    // popover is shown instead.
                                    if (NetworkUtils.isNetworkAvailable(context)) {
                                        if (params[Action.ActionParam.URI] is String) {
                                            openLink(params[Action.ActionParam.VALUE] as? String, params[Action.ActionParam.URI] as String)
                                        }
                                    } else {
                                        showErrorMessage(getString(R.string.error_openingLink_titleOffline), getString(R.string.error_openingLink_offline))
                                    }
                                }
                                "helper" -> {
                                    showHelperScreens(arg)
                                }
                                "DismissBookmarks" -> {
                                    onBackPressed()
                                }
                                "oldContent", "editionUpdate" -> {
                                    // These views go straight to showStandaloneFragment with the
                                    // action's params.
                                    showStandaloneFragment(params)
                                }
                                "clickedImage" -> {
                                    // A clicked image needs a PAGE param. It then reaches the
                                    // media popover branch of showStandaloneFragment, which also
                                    // reads PAGE_GUID as a String and VALUE as an Int.
                                    if (params[Action.ActionParam.PAGE] != null) {
                                        showStandaloneFragment(params)
                                    }
                                }
                                "ToggleEditionsVisibility" -> {
                                    // Builds paired toolbar actions and states for showing or
                                    // hiding the editions browser and applies them through
                                    // onStateChanged. A null holder changes nothing.
                                    val actionStates = buildToggleEditionsState(action, params)
                                    if (actionStates != null) {
                                        onStateChanged(actionStates.mActions, actionStates.mStates)
                                    }
                                }
                            }
                        }
                    }
                }
                Action.ActionName.CLOSE_VIEW -> {
                    val params = action?.params
                    if (params != null) {
                        // With a CUSTOM_VIEW param, only "accessExpired" is handled and other
                        // names do nothing. Without that param, CLOSE_VIEW behaves as a back
                        // press.
                        if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                            val view = params[Action.ActionParam.CUSTOM_VIEW]
                            if (view is String && !TextUtils.isEmpty(view)) {
                                when (view) {
                                    "accessExpired" -> {
                                        try {
                                            // The touch blocker is hidden and standaloneVisible
                                            // cleared before the removal, so the next back press
                                            // does normal navigation.
                                            setTouchBlockerVisibility(View.GONE)
                                            standaloneVisible = false
                                            accessExpiredFragment?.let { expired ->
                                                val ft = childFragmentManager.beginTransaction()
                                                ft.remove(expired)
                                                ft.commit()
                                            }
                                        } catch(t: Throwable) {
                                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                                        }
                                    }
                                }
                            }
                        } else {
                            onBackPressed()
                        }
                    }
                }
                Action.ActionName.BLOCK_READER_TOUCH_DIALOG -> {
                    val params = action?.params
                    // Lets other components show or hide the touch blocker. A missing or
                    // non-Boolean FLAG is ignored.
                    if (params != null && params.containsKey(Action.ActionParam.FLAG)) {
                        val flag = params[Action.ActionParam.FLAG]
                        if (flag is Boolean) {
                            setTouchBlockerVisibility(if (flag) View.VISIBLE else View.GONE)
                        }
                    }
                }
                Action.ActionName.UPDATE_SETTING -> {
                    val params = action?.params
                    if (params != null && params.containsKey(Action.ActionParam.FLAG)) {
                        // Only the "debug" flag rebuilds the menu, and each rebuild registers
                        // another drawer listener in setupMenu.
                        if (params[Action.ActionParam.FLAG] == "debug") {
                            setupMenu()
                        }
                    }
                }
                Action.ActionName.CUSTOM_ACTION -> {
                    action?.params?.also { params ->
                        if (params.containsKey(Action.ActionParam.CUSTOM_ACTION_NAME)) {
                            // "bookmarksDismissed" turns action observation back on for the main
                            // TemplateReader, which openBookmarks turned off.
                            when (params[Action.ActionParam.CUSTOM_ACTION_NAME] as? String) {
                                "bookmarksDismissed" -> {
                                    SdkManagerInstance.sdkManager?.readerManager?.actionManager?.enableObserver(mReaderFragment as? TemplateReader)
                                }
                            }
                        }
                    }
                }
                Action.ActionName.LOGIN_SUCCESS -> {
                    // Login success and login failure both just remove the working or error
                    // popover and the touch blocker.
                    hideWorkingDialog()
                }
                Action.ActionName.LOGIN_FAILED -> {
                    hideWorkingDialog()
                }
                Action.ActionName.ACCESS_CHECK_USER_FAILED -> {
                    hideWorkingDialog()
                    try {
                        // The access-expired popover is built from a map holding only the view
                        // name, so it gets no content or popup arguments.
                        val params = HashMap<Action.ActionParam, Any?>()
                        params[Action.ActionParam.CUSTOM_VIEW] = "accessExpired"
                        showStandaloneFragment(params)
                    } catch(t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                    }
                }
                Action.ActionName.ACCOUNT_DELETED -> {
                    val userItem = PSConfigAction()
                    userItem.name = Action.ActionName.REGISTER_ACCOUNT.getConfigName()
                    val state = PSConfigItemState.ITEM_STATE.DEFAULT
                    val registerAction = Action(userItem)
                    val actions = ArrayList<Action?>()
                    val states = ArrayList<PSConfigItemState.ITEM_STATE?>()
                    actions.add(registerAction)
                    states.add(state)
                    onStateChanged(actions, states)
                }
                Action.ActionName.ACCOUNT_REGISTERED -> {
                    val userItem = PSConfigAction()
                    userItem.name = Action.ActionName.REGISTER_ACCOUNT.getConfigName()
                    val state = PSConfigItemState.ITEM_STATE.ACTIVE
                    val registerAction = Action(userItem)
                    val actions = ArrayList<Action?>()
                    val states = ArrayList<PSConfigItemState.ITEM_STATE?>()
                    actions.add(registerAction)
                    states.add(state)
                    onStateChanged(actions, states)
                }
                Action.ActionName.SHARE_PAGE -> {
                    // Sharing goes to whichever reader is on screen: the TemplateReader normally,
                    // the bookmark reader in bookmark mode.
                    if (!bookmarkMode) {
                        (mReaderFragment as? TemplateReader)?.apply {
                            sharePageAction(action)
                        }
                    } else {
                        bookmarkReader?.sharePageAction(action)
                    }
                }
                else -> { }
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        return super.handleAction(action)
    }

    /**
     * Returns paired action and state lists for onStateChanged, or null when params is empty,
     * VISIBILITY is not an Int, or an exception occurs. When hiding, the lists start with the
     * page-changed actions that createPageChangedActions builds for the current page, and the
     * Editions toggle entry is appended last.
     */
    fun buildToggleEditionsState(action: Action, params: HashMap<Action.ActionParam, Any>): ActionStateHolder? {
        try {
            if (params.size > 0) {
                val visibility = params[Action.ActionParam.VISIBILITY]
                if (visibility is Int) {
                    var actions = ArrayList<Action?>()
                    var states = ArrayList<PSConfigItemState.ITEM_STATE?>()
                    // View.VISIBLE (0) makes the toggle ACTIVE; any other value, such as View.GONE
                    // (8), makes it DEFAULT and triggers the page-changed rebuild.
                    val state = if (visibility == View.VISIBLE) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT
                    if (state == PSConfigItemState.ITEM_STATE.DEFAULT && mReaderFragment != null) {

                        val currentPageRequest = Action(Action.ActionName.PAGE_CHANGED, ReaderWithToolbarFragment.TAG)
                        currentPageRequest.params = action.params
                        currentPageRequest.addParam(Action.ActionParam.PAGE_NUM, getCurrentPage()?.getPageNum())

                        val isBookmarked = getCurrentPage()?.isBookmarked ?: false
                        currentPageRequest.addParam(Action.ActionParam.IS_BOOKMARKED, getCurrentPage()?.getPageNum())

                        // The bookmark and download flags and states are added to the incoming
                        // action, the one that requested the toggle.
                        action.addParam(Action.ActionParam.IS_BOOKMARKED_STATE, if (isBookmarked) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT)
                        val isDownloaded = getCurrentPage()?.isDownloaded ?: false
                        action.addParam(Action.ActionParam.IS_DOWNLOADED, isDownloaded)
                        action.addParam(Action.ActionParam.IS_DOWNLOADED_STATE, if (isDownloaded) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT)
                        // If createPageChangedActions returns null, the lists stay empty and only
                        // the toggle entry is returned.
                        val actionResult = createPageChangedActions(currentPageRequest, currentPageRequest.params)
                        if (actionResult != null) {
                            actions = actionResult.mActions
                            states = actionResult.mStates
                        }
                    }
                    // Appending one action and one state together keeps both lists the same
                    // length, which pairs each action with its state.
                    val toggleEditionsStateOn = Action(Action.ActionName.OPEN_CUSTOM_VIEW, action.origin)
                    SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(toggleEditionsStateOn)
                    toggleEditionsStateOn.addParam(Action.ActionParam.CUSTOM_VIEW, "Editions")
                    actions.add(toggleEditionsStateOn)
                    states.add(state)

                    val holder = ActionStateHolder()
                    holder.mActions = actions
                    holder.mStates = states
                    return holder
                }
            }
        } catch(t: Throwable) {
            onContentException(ContentException(ContentException.Reason.EXCEPTION, ReaderWithToolbarFragment.TAG, t))
        }
        return null
    }

    /**
     * Builds a content browser over the current edition with dividers, top title, skip buttons,
     * top margin and item decoration turned off. It styles the browser from the myContentBrowser
     * settings and shows it through showPageBrowser, which marks a page browser as visible.
     */
    fun showMyContent(a_view: String?) {
        try {
            val mcb = createContentBrowser()
            mcb.setPageCollection(mCurrentEdition)
            mcb.setShowDividers(false)
            mcb.setShowTopTitle(false)
            mcb.setEnableSkipBtns(false)
            mcb.setApplyTopMargin(false)
            mcb.setApplyItemDecoration(false)
            mcb.disableHeadlineResize(false)
            mcb.applyStyleSettings(SdkManagerInstance.sdkManager?.configModel?.appStyle?.readerSettings?.myContentBrowser)
            notifyViewShown(a_view)
            showPageBrowser(mcb)
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Override point for a subclass to supply its own browser type. The delegate's
     * onBookmarksResponse uses it too.
     */
    open fun createContentBrowser(): MyContentBrowserFragment {
        return MyContentBrowserFragment()
    }

    fun loadEditionsBrowser(a_view: String?) {
        try {
            // The list arrives asynchronously, so the browser appears only when
            // getEditionsForBrowser invokes the callback.
            getEditionsForBrowser { editions ->
                showEditionsBrowser(a_view, editions)
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * When online, it downloads the editions list and passes model.editions to the callback, or
     * null when the model is null. When offline, the callback is not invoked, so no editions
     * browser appears.
     */
    open fun getEditionsForBrowser(a_callback: (List<IBrowsable?>?) -> Unit) {
        try {
            mCurrentEdition?.getPublicationId()
            if (NetworkUtils.isNetworkAvailable(context)) {
                sdkManager?.downloadListEditions(object : PublishedEditionsManager.EditionsDownloadListener () {
                    override fun onEditionsDownloaded(model: PublishedEditionsModel?) {
                        a_callback(model?.editions)
                    }
                })
            } else {
                // the cached list is looked up but not used while offline
                val pid = mCurrentEdition?.getPublicationId()
                if (sdkManager != null && pid != null) {
                    sdkManager?.pendingParams?.get(pid) as List<*>?
                }
            }
        } catch(e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Builds the editions browser with a manual-load argument and preselects the edition that
     * holds the current page, plus that page's pullout if it has one. It sends
     * ToggleEditionsVisibility with VISIBLE before the transaction, then commits the browser into
     * the page browser container on the back stack under a_view.
     */
    fun showEditionsBrowser(a_view: String?, a_editions: List<IBrowsable?>?) {
        val fa = Bundle()
        fa.putBoolean("arg_manual_load", true)
        val browser = createEditionsBrowser()
        browser.setShowDividers(false)
        browser.setShowClose(showClose)
        browser.setShowTopTitle(false)
        browser.setShowTabStrip(false)
        browser.setEnableSkipBtns(false)
        browser.setApplyTopMargin(false)
        browser.setApplyItemDecoration(false)
        browser.setPageCollection(mCurrentEdition)
        val style = SdkManagerInstance.sdkManager?.configModel?.appStyle?.readerSettings?.editionsBrowser
        browser.styleSettings = style
        (browser.mImageCarouselView as? TemplateCarouselView)?.setStyle(style)
        (browser.mImageCarouselView as? TemplateCarouselView)?.setApplyHeadlineResize(false)

        browser.pages = a_editions
        val page = mReaderFragment?.currentPage as? TemplatePage
        if (page != null) {
            // Matching uses the page's edition guid. For example, a page from the third listed
            // edition sets arg_pagenum to 2. With no match, neither the page number nor the parent
            // page is set.
            val index = browser.pages.indexOfFirst { it.id == page.getEditionGuid() }
            if (index != -1) {
                fa.putInt("arg_pagenum", index)
                (browser.pages[index] as? PublishedEdition)?.apply {
                    // The pullout is matched by name against the current page's section.
                    pullouts?.firstOrNull { it?.getName() == page.getSection() }?.also {
                        fa.putString("arg_parent_page", it.getName())
                    }
                }
            }
        }
        browser.setArguments(fa)
        val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, this@EditionsWithToolbarFragment::class.java.simpleName)
        SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(action)
        action.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE)
        action.addParam(Action.ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
        SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(action)
        // The transaction is submitted through PSThreadManager, so it is committed on the UI
        // thread whatever thread the editions callback runs on.
        PSThreadManager.getInstance().submitOnUiThread {
            try {
                val ft = childFragmentManager.beginTransaction()
                ft.replace(R.id.pageBrowser_container, browser, null)
                ft.addToBackStack(a_view)
                ft.commit()
            } catch(t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
            }
        }
    }

    open fun createEditionsBrowser(): EditionsBrowserFragment {
        return EditionsBrowserFragment()
    }

    override fun savePSConfig(): Boolean {
        return false
    }

    override fun setupViews(a_baseView: View?) {
        // The SDK manager and config model are captured before super.setupViews, so overrides that
        // the superclass calls during view setup already see them.
        sdkManager = SdkManagerInstance.sdkManager
        configModel = sdkManager?.configModel
        super.setupViews(a_baseView)
        try {
            readerContainer = a_baseView?.findViewById(R.id.reader_container)
            popoverContainer = a_baseView?.findViewById(R.id.popoverContainer)
            touchBlocker = a_baseView?.findViewById(R.id.reader_touchBlocker)
            // A tap on the visible blocker counts as a back press, which hides the blocker again
            // when no modal popover is up.
            touchBlocker?.setOnClickListener { onBackPressed() }

        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // setupHeader, setupFooter, setReader and openBookmarks hand out this same instance,
            // and each passes null if it runs before this point.
            delegate = ComponentsDelegate(this)
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * After the superclass setup, a TemplateNavigationBar header gets the delegate. Configured
     * item padding is applied per side, and the keyline is coloured, sized and made visible from
     * config.
     */
    override fun setupHeader() {
        super.setupHeader()
        try {
            if (mHeaderNavBar is TemplateNavigationBar) {
                (mHeaderNavBar as TemplateNavigationBar).setDelegate(delegate)
            }
            // A missing side keeps the container's current padding. For example, left 16 with the
            // other sides null, on a container padded 8 on all sides, gives (16, 8, 8, 8).
            configModel?.headerToolbar?.itemsPadding?.let { padding ->
                mHeaderNavBar?.getItemsContainer()?.let { container ->
                    val left = padding.left ?: container.paddingLeft
                    val top = padding.top ?: container.paddingTop
                    val right = padding.right ?: container.paddingRight
                    val bottom = padding.bottom ?: container.paddingBottom
                    container.setPadding(left, top, right, bottom)
                }
            }
            configModel?.headerToolbar?.keyline?.let { keylineConfig ->
                mHeaderNavBar?.getKeyline()?.setBackgroundColor(ColourUtils.parseColour(keylineConfig.colour))
                // The height is scaled by the text scale; for example, height 2 at scale 1.5 gives
                // 3. A config with no height throws here after the colour is set, and the catch
                // reports it.
                val params = mHeaderNavBar?.getKeyline()?.layoutParams
                val keylineHeight = keylineConfig.height
                val scale = SdkManagerInstance.sdkManager?.textScale ?: 1f
                if (params != null) {
                    params.height = (scale * keylineHeight!!).roundToInt()
                }

                // The visibility change is posted, so it takes effect on a later turn of the
                // keyline's queue, and only when the keyline is not already visible.
                if (mHeaderNavBar?.getKeyline()?.visibility != View.VISIBLE) {
                    mHeaderNavBar?.getKeyline()?.post {
                        mHeaderNavBar?.getKeyline()?.visibility = View.VISIBLE
                    }
                }
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override fun setupHeaderNavBar(a_config: IConfigNavigationBar?, a_refreshItems: Boolean, a_animate: Boolean) {
        // The arguments passed in are ignored. The header is always set up with the config
        // recomputed from the current page, with items refreshed and animation off, through the
        // superclass's five-argument variant.
        super.setupHeaderNavBar(getConfigHeaderNavBar(), true, false, true, true)
    }

    /**
     * Handles item padding like setupHeader. A TemplateNavigationBar footer also gets the delegate
     * and the left and right item padding, either of which may be null.
     */
    override fun setupFooter() {
        super.setupFooter()
        try {
            if (mFooterNavBar is TemplateNavigationBar) {
                (mFooterNavBar as TemplateNavigationBar).setDelegate(delegate)
                (mFooterNavBar as TemplateNavigationBar).setLeftItemPadding(configModel?.footerToolbar?.leftItemPadding)
                (mFooterNavBar as TemplateNavigationBar).setRightItemPadding(configModel?.footerToolbar?.rightItemPadding)
            }
            configModel?.footerToolbar?.itemsPadding?.let { padding ->
                mFooterNavBar?.getItemsContainer()?.let { container ->
                    val left = padding.left ?: container.paddingLeft
                    val top = padding.top ?: container.paddingTop
                    val right = padding.right ?: container.paddingRight
                    val bottom = padding.bottom ?: container.paddingBottom
                    container.setPadding(left, top, right, bottom)
                }
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override fun setupMenu() {
        super.setupMenu()
        try {
            // The drawer is locked closed against user gestures. The listener below toggles the
            // TemplateReader's drawer-action blocking as the drawer opens and closes.
            mMenuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            mMenuDrawer.addDrawerListener(object : DrawerLayout.DrawerListener {

                var drawerOpen = false
                override fun onDrawerOpened(drawerView: View) {
                    // Opening unblocks drawer actions; closing blocks them again after one second
                    // through a Handler.
                    drawerOpen = true
                    (mReaderFragment as? TemplateReader)?.blockDrawerAction(false)
                }

                override fun onDrawerClosed(drawerView: View) {
                    drawerOpen = false
                    Handler().postDelayed({
                        (mReaderFragment as? TemplateReader)?.blockDrawerAction(true)
                    }, 1000)
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) { }

                override fun onDrawerStateChanged(newState: Int) {
                    when (newState) {
                        DrawerLayout.STATE_IDLE -> {
                            // Whenever the drawer settles idle while recorded as open, drawer
                            // actions are blocked on any PSReader.
                            if (drawerOpen) {
                                mReaderFragment?.apply {
                                    (this as? PSReader)?.blockDrawerAction(true)
                                }
                            }
                        }
                        else -> { }
                    }
                }
            })
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Each new reader gets native share turned off. A TemplateReader also receives the delegate
     * and any pending section, page jump and page id, and those pending values are then cleared so
     * a later reader does not reuse them.
     */
    override fun setReader(a_reader: IReader?) {
        super.setReader(a_reader)
        try {
            ReaderManagerInstance.getInstance().getConfigManager().disableNativeShare(true)
            if (mReaderFragment is TemplateReader) {
                val reader = mReaderFragment as TemplateReader
                reader.contentDelegate = delegate
                reader.pendingSectionId = pendingSectionId
                mReaderFragment.setPostLoadPageJumpNum(postLoadPageJumpNum)
                (mReaderFragment as TemplateReader).pendingPageId = pendingPageId
                pendingSectionId = null
                postLoadPageJumpNum = -1
                pendingPageId = null
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    fun showStandaloneFragment(a_params: HashMap<Action.ActionParam, Any?>) {
        try {
            // Any open menu drawer is closed before a popover is shown.
            if (mMenuDrawer?.isDrawerOpen() == true) {
                mMenuDrawer?.closeDrawer()
            }
            // The edition id comes from EDITION_GUID when that is a non-empty String, otherwise
            // from the TemplateEdition in EDITION. The page id likewise comes from PAGE_GUID, or
            // else from PAGE, where a PageGroup is unwrapped to its page.
            val editionParam = a_params[Action.ActionParam.EDITION_GUID]
            var editionId: String? = if (editionParam is String) editionParam else null
            if (TextUtils.isEmpty(editionId)) {
                editionId = (a_params[Action.ActionParam.EDITION] as? TemplateEdition)?.getId()
            }
            val pageParam = a_params[Action.ActionParam.PAGE_GUID]
            var pageId: String? = if (pageParam is String) pageParam else null
            if (TextUtils.isEmpty(pageId)) {
                val pageObject = a_params[Action.ActionParam.PAGE]
                if (pageObject is  PageGroup) {
                    pageId = (pageObject.page as TemplatePage).getId()
                } else {
                    pageId = (pageObject as TemplatePage?)?.getId()
                }
            }
            val arguments = Bundle()
            // CUSTOM_VIEW must be a String, or this cast throws and the catch reports it with no
            // popover shown. Each branch below sets the popover's arguments and flags, and then
            // the fragment replaces the popover container on the back stack.
            val view = a_params[Action.ActionParam.CUSTOM_VIEW] as String
            val fragment: BaseFragment
            when (view) {
                "oldContent" -> {
                    // A Boolean FLAG decides whether dismissing the notice also forces an edition
                    // refresh; anything else counts as false.
                    val updateEdition = a_params[Action.ActionParam.FLAG] as? Boolean ?: false
                    standaloneVisible = true
                    val f = FragmentOldArticle()
                    f.contentDelegate = delegate
                    oldArticleFragment = f
                    f.listener = object : FragmentOldArticle.IOldContentListener {
                        // oldArticleFragment is read when the listener fires, so it removes
                        // whichever old-article popover is current at that moment.
                        override fun onOldContentNotified() {
                            oldArticleFragment?.let { oldArticle ->
                                val ft = childFragmentManager.beginTransaction()
                                ft.remove(oldArticle)
                                ft.commit()
                                if (updateEdition) {
                                    forceUpdateEdition(oldArticle.editionId)
                                }
                            }
                            oldArticleFragment = null
                        }
                    }
                    if (!editionId.isNullOrEmpty()) {
                        arguments.putString("arg_edition_id", editionId)
                    }
                    if (!pageId.isNullOrEmpty()) {
                        arguments.putString("arg_pageId", pageId)
                    }
                    notifyViewShown(view)
                    fragment = f
                }
                "accessExpired" -> {
                    setTouchBlockerVisibility(View.VISIBLE)
                    standaloneVisible = true
                    val f = FragmentAccessExpired()
                    fragment = f
                    accessExpiredFragment = f
                    // arg_popup is set only when VALUE is present, even though its value is read
                    // from POPUPS.
                    if (a_params.containsKey(Action.ActionParam.VALUE)) {
                        arguments.putString("arg_content", a_params[Action.ActionParam.VALUE] as? String)
                        arguments.putString("arg_popup", a_params[Action.ActionParam.POPUPS] as? String)
                    }
                }
                "workingDialog" -> {
                    setTouchBlockerVisibility(View.VISIBLE)
                    standaloneVisible = true
                    val f = FragmentWorking()
                    fragment = f
                    workingFragment = f
                    if (a_params.containsKey(Action.ActionParam.VALUE)) {
                        arguments.putString("arg_content", a_params[Action.ActionParam.VALUE] as? String)
                    }
                }
                "editionUpdate" -> {
                    setTouchBlockerVisibility(View.VISIBLE)
                    standaloneVisible = true
                    val f = FragmentEditionUpdated()
                    if (!editionId.isNullOrEmpty()) {
                        arguments.putString("arg_edition_id", editionId)
                    }
                    // Both outcomes go through notifyOldContent. It sends an "oldContent" action
                    // with FLAG true after an update and false after a cancel, which the
                    // "oldContent" branch of handleAction handles when it arrives.
                    f.listener = object : FragmentEditionUpdated.IEditionUpdatedListener {

                        override fun onEditionUpdated() {
                            notifyOldContent(true)
                        }

                        override fun onEditionUpdateCancelled() {
                            notifyOldContent(false)
                        }
                    }
                    // A FLAG key that is present but not a Boolean throws at this cast.
                    f.updateMode = if (a_params.containsKey(Action.ActionParam.FLAG)) a_params[Action.ActionParam.FLAG] as Boolean else false
                    fragment = f
                }
                "errorMessage" -> {
                    setTouchBlockerVisibility(View.VISIBLE)
                    standaloneVisible = true
                    val f = FragmentErrorMessage()
                    fragment = f
                    f.dismissListener = object : FragmentErrorMessage.IErrorDismissedListener {
                        override fun onDialogDismissed() {
                            standaloneVisible = false
                            workingFragment?.let { working ->
                                val ft = childFragmentManager.beginTransaction()
                                ft.remove(working)
                                ft.commit()
                            }
                            setTouchBlockerVisibility(View.GONE)
                        }
                    }
                    workingFragment = f
                    if (a_params.containsKey(Action.ActionParam.VALUE)) {
                        arguments.putString("arg_content", a_params[Action.ActionParam.VALUE] as? String)
                    }
                    if (a_params.containsKey(Action.ActionParam.EXCEPTION)) {
                        arguments.putString("arg_error", a_params[Action.ActionParam.EXCEPTION] as? String)
                    }
                }
                "webview" -> {
                    fragment = WebViewFragment()
                    // URI must be a String, or the cast throws and nothing is shown.
                    arguments.putString("url", a_params[Action.ActionParam.URI] as String)
                    notifyViewShown(view)
                }
                else -> {
                    // Any other view name, including "clickedImage", opens the media popover. It
                    // requires PAGE_GUID as a String and VALUE as an Int, or the casts throw.
                    mediaPopoverShown = true
                    fragment = FragmentArticleMedia()
                    arguments.putString("currentpageid", a_params[Action.ActionParam.PAGE_GUID] as String)
                    arguments.putInt("currentpageindex", a_params[Action.ActionParam.VALUE] as Int)
                }
            }
            fragment.arguments = arguments
            val ft = childFragmentManager.beginTransaction()
            ft.replace(R.id.popoverContainer, fragment, null)
            // The back stack entry is named after the fragment's class, for example
            // "FragmentWorking".
            ft.addToBackStack(fragment.javaClass.simpleName)
            ft.commit()
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Broadcasts OPEN_CUSTOM_VIEW "oldContent" for the main reader's current page and edition.
     * FLAG records whether dismissing the notice should force an edition update.
     */
    fun notifyOldContent(a_state: Boolean) {
        try {
            val action = Action()
            action.setName(Action.ActionName.OPEN_CUSTOM_VIEW)
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(action)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "oldContent")
            action.addParam(Action.ActionParam.PAGE_GUID, mReaderFragment?.currentPage?.getId())
            action.addParam(Action.ActionParam.EDITION_GUID, mReaderFragment?.pageCollection?.getEditionGuid())
            action.addParam(Action.ActionParam.FLAG, a_state)
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(action)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Undoes what the "workingDialog" and "errorMessage" popovers set: it hides the touch blocker,
     * clears standaloneVisible and removes the popover stored in workingFragment.
     */
    fun hideWorkingDialog() {
        try {
            setTouchBlockerVisibility(View.GONE)
            standaloneVisible = false
            workingFragment?.let { working ->
                val ft = childFragmentManager.beginTransaction()
                ft.remove(working)
                ft.commit()
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * A null header or null content is each replaced by the "please wait" string. The content text
     * is also logged to Crashlytics.
     */
    fun showErrorMessage(a_header: String?, a_content: String?) {
        try {
            val params = HashMap<Action.ActionParam, Any?>()
            params[Action.ActionParam.CUSTOM_VIEW] = "errorMessage"
            params[Action.ActionParam.VALUE] = a_header ?: getString(R.string.working_pleaseWait)
            params[Action.ActionParam.EXCEPTION] = a_content ?: getString(R.string.working_pleaseWait)
            showStandaloneFragment(params)
            ReaderManagerInstance.getInstance().getApplicationContext()
            // The log is written only when at least one FirebaseApp exists, since
            // FirebaseCrashlytics.getInstance needs an initialised app.
            if (!FirebaseApp.getApps(ReaderManagerInstance.getInstance().getApplicationContext()).isEmpty()) {
                FirebaseCrashlytics.getInstance().log("${javaClass.simpleName}.showErrorMessage: ${a_content}")
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * The popover stays up, with the touch blocker shown and standaloneVisible set, until
     * hideWorkingDialog or an access-check failure removes it.
     */
    fun showWorkingDialog() {
        try {
            val params = HashMap<Action.ActionParam, Any?>()
            params[Action.ActionParam.CUSTOM_VIEW] = "workingDialog"
            params[Action.ActionParam.VALUE] = getString(R.string.working_pleaseWait)
            showStandaloneFragment(params)
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Does nothing when no helper screens are configured. The screens replace the popover
     * container's content without setting standaloneVisible or the touch blocker, so a normal back
     * press pops them.
     */
    fun showHelperScreens(a_source: String?) {
        try {
            if (SdkManagerInstance.sdkManager?.configModel?.app?.helperScreens.isNullOrEmpty()) {
                return
            }
            if (mMenuDrawer?.isDrawerOpen() == true) {
                mMenuDrawer?.closeDrawer()
            }
            notifyViewShown(a_source)
            val ft = childFragmentManager.beginTransaction()
            ft.replace(R.id.popoverContainer, FragmentHelperScreens(), null)
            ft.addToBackStack(FragmentHelperScreens::class.java.simpleName)
            ft.commit()
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    fun openBookmarks(a_pageGuid: String?) {
        try {
            if (!TextUtils.isEmpty(a_pageGuid)) {
                // A visible page browser is closed with a back press before the bookmark reader
                // replaces the reader inlay.
                if (isPageBrowserVisible) {
                    onBackPressed()
                }
                bookmarkMode = true
                // Action observation for the main reader stays off until the "bookmarksDismissed"
                // custom action turns it back on.
                SdkManagerInstance.sdkManager?.readerManager?.actionManager?.disableObserver(mReaderFragment as? TemplateReader)
                notifyViewShown("OPEN_BOOKMARK")
                val reader = BookmarkReader()
                bookmarkReader = reader
                reader.contentDelegate = delegate
                val fragmentArgs = Bundle()
                fragmentArgs.putString("currentpageid", a_pageGuid)
                reader.setArguments(fragmentArgs)
                val ft = childFragmentManager.beginTransaction()
                // The bookmark reader opens at the given page guid and sits on the back stack as
                // "BookmarkReader", so a back press can pop it.
                ft.replace(R.id.reader_fragment_inlayTarget, reader, null)
                ft.addToBackStack("BookmarkReader")
                ft.commit()
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Has three outcomes. "Times+" from an unregistered user sends REGISTER_ACCOUNT. A name listed
     * in itemsRequiringLogin, for a user neither logged in nor subscribed, shows an error.
     * Otherwise the URL opens through loadFragmentHolder.
     */
    fun openLink(a_name: String?, a_url: String) {
        try {
            val itemsRequiringLogin = resources.getStringArray(R.array.itemsRequiringLogin)
            // The comparison ignores case, and a null name matches no entry.
            val requiresLogin = itemsRequiringLogin.firstOrNull { it.equals(a_name, ignoreCase = true) } != null
            val loggedIn = SdkManagerInstance.sdkManager?.readerManager?.securityManager?.isLoggedIn() == true
            val subscribed = SdkManagerInstance.sdkManager?.readerManager?.securityManager?.hasSubscription() == true
            val registered = SdkManagerInstance.sdkManager?.readerManager?.securityManager?.isRegistered() == true
            if (a_name == "Times+" && !registered) {
                val action = Action(Action.ActionName.REGISTER_ACCOUNT, javaClass.simpleName)
                SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(action)
            } else if (requiresLogin && !loggedIn && !subscribed) {
                // "{ITEM}" in the message is replaced by the item's name, or by "this option" when
                // the name is null.
                showErrorMessage(
                    getString(R.string.error_actionRequires_titleLogin),
                    getString(R.string.error_actionRequires_login).replace("{ITEM}", a_name ?: "this option", false)
                )
            } else {
                val options = Bundle()
                options.putString("url", a_url)
                options.putBoolean("add_back_btn", true)
                options.putBoolean("arg_doubletap", false)
                // The suffix check is case-sensitive, so "report.pdf" opens in a PdfFragment and
                // "report.PDF" in a WebViewFragment with cookies on.
                val toLoad: KClass<*> = if (a_url.endsWith(".pdf", false)) {
                    PdfFragment::class
                } else {
                    options.putBoolean("arg_enableCookies", true)
                    WebViewFragment::class
                }
                val className = toLoad.java
                if (className != null) {
                    // With no activity attached, nothing is loaded, but the Crashlytics log below
                    // still runs.
                    activity?.let {
                        loadFragmentHolder(it, className, "", options)
                    }
                    ReaderManagerInstance.getInstance().getApplicationContext()
                    if (!FirebaseApp.getApps(ReaderManagerInstance.getInstance().getApplicationContext()).isEmpty()) {
                        FirebaseCrashlytics.getInstance().log("${javaClass.simpleName}.openUrl: ${a_url}, in ${className}")
                    }
                }
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    fun clearNavBarItems() {
        try {
            // Both bars are emptied before openBrowsable loads another edition.
            mHeaderNavBar?.removeAllItems()
            mFooterNavBar?.removeAllItems()
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /** Navigates within the open edition when possible, otherwise loads the given one */
    open fun openBrowsable(a_editionToOpen: IBrowsable?, a_pulloutToOpen: TemplatePullout? = null, a_currentPage: Int = -1, a_clearBackStack: Boolean = false) {
        // For the same edition without a back-stack clear, it moves inside the loaded reader. With
        // a pullout it goes to that pullout's section; a page above -1 goes to that page; a
        // pending page id goes to that page if found; with no pending id it goes to page 1. Any
        // other case reloads through loadContent.
        try {
            // The reader must be a TemplateReader; otherwise the cast throws and the catch reports
            // it.
            val reader = mReaderFragment as TemplateReader
            val pageCollection = reader.getPageCollection() as TemplateEdition?
            if (pageCollection != null) {
                // Setting a_clearBackStack forces a full reload even of the same edition, as
                // forceUpdateEdition does after deleting the edition's content.
                if (a_editionToOpen?.getId() == pageCollection.getId() && !a_clearBackStack) {
                    if (a_pulloutToOpen != null) {
                        val section = pageCollection.getTemplateSections()?.firstOrNull { it.getSectionGuid() == a_pulloutToOpen.getSectionid() }
                        if (section != null) {
                            goToSectionPullout(section)
                            // If the pullout's section is not in this edition, control reaches the
                            // return below and the reader stays where it is.
                            return
                        }
                    } else if (a_editionToOpen != null) {
                        if (a_currentPage > -1) {
                            mReaderFragment.goToPage(a_currentPage)
                            return
                        }
                        if (!pendingPageId.isNullOrEmpty()) {
                            val pageById = mReaderFragment.getPageGroups().getPageById(pendingPageId)
                            // A pending id that matches no page also leaves the reader on its
                            // current page.
                            if (pageById != null) {
                                mReaderFragment.goToPage(pageById.getPageNum())
                                return
                            }
                        } else {
                            mReaderFragment.goToPage(1)
                        }
                    }
                    return
                }
            }
            clearNavBarItems()
            val options = ContentOptions(mInitialContentOptions)
            if (a_pulloutToOpen != null) {
                // For a reload, only the first of these applies: the pullout's section, then the
                // pending section id, then the page number, then the pending page id.
                reader.pendingSectionId = a_pulloutToOpen.getSectionid()
            } else if (!TextUtils.isEmpty(pendingSectionId)) {
                reader.pendingSectionId = pendingSectionId
            } else if (a_currentPage > -1) {
                options.pageNum = a_currentPage
            } else if (!pendingPageId.isNullOrEmpty()) {
                options.pageId = pendingPageId
            }
            // a_editionToOpen must be a ReaderEdition; a null or any other type throws and the
            // catch reports it.
            loadContent(a_editionToOpen as ReaderEdition, options, mLoadListener)
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    fun openLatestEdition() {
        try {
            SdkManagerInstance.sdkManager?.takeIf { it.usePublishedEditions }?.let {
                // Runs only when published editions are used. It takes the first entry of the
                // editions model for the current edition guid; an empty list throws and the catch
                // reports it, and a null model passes null, which openEditionAndPullout ignores.
                val currentEdition = it.publishedEditionsManager?.getEditionsModel(editionGuid = mReaderFragment.pageCollection.getEditionGuid())?.editions?.get(0)
                openEditionAndPullout(currentEdition, null)
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    fun forceUpdateEdition(a_editionId: String?) {
        try {
            SdkManagerInstance.sdkManager?.takeIf { it.usePublishedEditions }?.also {
                val currentEdition = if (TextUtils.isEmpty(a_editionId)) {
                    it.publishedEditionsManager?.getEditionsModel(editionGuid = a_editionId)?.editions?.firstOrNull()
                } else {
                    it.publishedEditionsManager?.run {
                        findEditionByGuid(a_editionId ?: "", getEditionsModel())
                    }
                }
                // With no matching edition, INVALID_EDITION is reported. Nothing happens unless
                // the content manager is a PSContentManager.
                if (currentEdition != null) {
                    (it.readerManager?.contentManager as? PSContentManager)?.apply {
                        mReaderFragment.resetContents()
                        showWorkingDialog()
                        val options = ContentOptions()
                        options.pageType = "template"
                        options.downloaded = true
                        // The reader is reset and the working popover shown, and then the
                        // edition's downloaded template content is deleted. Both the success and
                        // failure callbacks hide the working popover.
                        deleteEditionsByGuid(listOf(currentEdition.getId()), object : IContentManager.IContentListListener {
                            override fun deliverContent(content: List<BaseContent>?) {
                                hideWorkingDialog()
                                // Passing true makes openBrowsable reload the edition even though
                                // it matches the one just shown.
                                openBrowsable(currentEdition, null, -1, true)
                            }

                            override fun failed(exception: ContentException?) {
                                hideWorkingDialog()
                                ReaderManager.reportError(exception)
                            }
                        }, options)
                    }
                } else {
                    ReaderManager.reportError(ContentException(ContentException.Reason.INVALID_EDITION, this.javaClass.simpleName))
                }
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /** Re/loads a new edition  */
    fun openEditionAndPullout(a_edition: PublishedEdition?, a_sectionToOpen: TemplatePullout?) {
        // A null edition is ignored. The nav bar is hidden first in its own try block, so a
        // failure there does not stop the switch.
        if (a_edition != null) {
            try {
                try {
                    hideNavBar(true)
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                }
                // An open page browser announces ToggleEditionsVisibility with GONE, so toolbar
                // states update, and is then closed with a back press.
                if (isPageBrowserVisible) {
                    val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, this@EditionsWithToolbarFragment::class.java.simpleName)
                    SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(action)
                    action.addParam(Action.ActionParam.VISIBILITY, View.GONE)
                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
                    SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(action)
                    onBackPressed()
                }
                // The edition opens 333 ms later through a runnable posted on the header bar,
                // after the back press above.
                mHeaderNavBar.postDelayed({
                    openBrowsable(a_edition, a_sectionToOpen, -1, false)
                }, 333)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
            }
        }
    }

    /**
     * With no modal popover, it hides the blocker, updates the bookmark and toolbar state, and
     * then lets the superclass handle the press. With a modal popover up, only an old-article
     * popover is removed; other popovers close through their own callbacks, CLOSE_VIEW or
     * hideWorkingDialog.
     */
    override fun onBackPressed() {
        try {
            if (!standaloneVisible) {
                try {
                    setTouchBlockerVisibility(View.GONE)
                    SdkManagerInstance.sdkManager?.consentManager
                    if (bookmarkMode) {
                        // With bookmarks and a media popover open, the first back press only
                        // clears mediaPopoverShown before the superclass runs. The next press,
                        // with no page browser showing, leaves bookmark mode.
                        if (mediaPopoverShown) {
                            mediaPopoverShown = false
                        } else if (!isPageBrowserVisible) {
                            // Leaving bookmark mode refreshes the controls for the main reader's
                            // page, so the toolbars switch back from the bookmark configs.
                            bookmarkMode = false
                            refreshControls(mReaderFragment?.currentPage as? TemplatePage, null, null)
                        }
                    } else if (!isPageBrowserVisible) {
                        refreshControls(mReaderFragment?.currentPage as? TemplatePage, null, null)
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                }
                super.onBackPressed()
            } else {
                // Removing the old-article popover this way always forces a refresh of its
                // edition, whatever FLAG it was opened with.
                oldArticleFragment?.let { oldArticle ->
                    val ft = childFragmentManager.beginTransaction()
                    ft.remove(oldArticle)
                    ft.commit()
                    forceUpdateEdition(oldArticle.editionId)
                    oldArticleFragment = null
                }
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Marks a page browser as visible. Any fragment already in the browser container is removed
     * and that removal is executed at once, so the fade-animated replace starts from an empty
     * container. The new browser goes on the back stack unnamed, and reader touch is blocked
     * through BLOCK_READER_TOUCH_PAGE_BROWSER.
     */
    fun showPageBrowser(a_fragment: Fragment) {
        try {
            isPageBrowserVisible = true
            val fragmentManager = childFragmentManager
            val existing = fragmentManager.findFragmentById(R.id.pageBrowser_container)
            val removeTransaction = fragmentManager.beginTransaction()
            if (existing != null) {
                removeTransaction.remove(existing)
                removeTransaction.commit()
                // executePendingTransactions makes the removal finish before the next transaction
                // begins.
                fragmentManager.executePendingTransactions()
            }
            val ft = fragmentManager.beginTransaction()
            // The four animations are, in order, enter, exit, pop enter and pop exit, so a back
            // press fades as well.
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
            ft.replace(R.id.pageBrowser_container, a_fragment, null)
            ft.addToBackStack(null)
            ft.commit()
            val action = Action(Action.ActionName.BLOCK_READER_TOUCH_PAGE_BROWSER, javaClass.simpleName)
            action.addParam(Action.ActionParam.FLAG, true)
            action.addParam(Action.ActionParam.EDITION_GUID, delegate?.getPageCollection()?.getId())
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(action)
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE. A call made before
     * setupViews has found the blocker does nothing.
     */
    fun setTouchBlockerVisibility(a_visibility: Int) {
        try {
            // Every change is posted to the view's queue, so the most recent request is applied
            // last.
            if (touchBlocker != null) {
                touchBlocker?.post {
                    try {
                        touchBlocker?.visibility = a_visibility
                    } catch(t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                    }
                }
            }
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Runs only when the showBackButtonFromSectionsOnly resource is true, the config is non-null
     * and the reader is a TemplateReader. It sets mBackBtnInToolbar and changes item states inside
     * the given config, which stays in configModel for later lookups.
     */
    fun updateBackButton(a_config: ToolbarConfig?) {
        try {
            var showBackButton = false
            if (a_config != null && resources.getBoolean(R.bool.showBackButtonFromSectionsOnly)) {
                if (mReaderFragment is TemplateReader) {
                    val previousPage = (mReaderFragment as PSReader).mPreviousPage
                    for (items in listOf(a_config.leftItems, a_config.centerItems, a_config.rightItems)) {
                        items?.forEach { item ->
                            if (item != null && "ShowWhenSectionArticleSelected".equals(item.name)) {
                                item.states?.values?.forEach { state ->
                                    showBackButton = previousPage != null
                                    state.enabled = showBackButton
                                }
                            }
                        }
                    }
                }
            }
            mBackBtnInToolbar = showBackButton
        } catch(t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * One object implements the content, manager, menu, template and toolbar callbacks for this
     * fragment. Many callbacks are empty. The rest route back to the fragment: state changes to
     * onStateChanged, user actions to handleAction, page updates to refreshControls, login
     * requests to openLogin, and in-app links to openLink.
     */
    inner class ComponentsDelegate constructor(val mContext: EditionsWithToolbarFragment) : IContentDelegate, IContentManagerDelegate, IReaderManagerDelegate, IActionManagerDelegate, ISecurityManagerDelegate, IBookmarkManagerDelegate, MenuDrawerFragment.IActionBarDelegate, ITemplateFragmentDelegate, TemplateNavigationBar.ToolbarClickListener {

        /**
         * Sets isPageBrowserVisible first and then shows the received bookmarked pages in a
         * content browser through onBrowseRequested, with a "BookmarksBrowser" custom view action.
         * The exception argument is not read.
         */
        override fun onBookmarksResponse(a_pages: List<BaseContent>?, a_exception: Throwable?) {
            mContext.isPageBrowserVisible = true
            val content = createContentBrowser()
            content.setPageCollection(mContext.mCurrentEdition)
            content.setShowDividers(false)
            content.setShowTopTitle(false)
            content.setEnableSkipBtns(false)
            content.setApplyTopMargin(false)
            content.setApplyItemDecoration(false)
            content.applyStyleSettings(SdkManagerInstance.sdkManager?.configModel?.appStyle?.readerSettings?.myContentBrowser)
            content.pages = a_pages
            content.disableHeadlineResize(false)
            // Inside this inner class, javaClass is ComponentsDelegate, so that simple name
            // becomes the action's origin.
            val bookmarkParams = Action(Action.ActionName.OPEN_CUSTOM_VIEW, this.javaClass.simpleName)
            bookmarkParams.addParam(Action.ActionParam.CUSTOM_VIEW, "BookmarksBrowser")
            onBrowseRequested(content, bookmarkParams)
        }

        override fun onEditionButtonClicked() {
        }

        override fun onPDFDownloadRequested(pdfPaths: MutableList<PDFCache>?) {
        }

        /**
         * Passing a null name skips both the "Times+" registration check and the login list, so a
         * non-null link opens directly.
         */
        override fun onInAppBrowserRequested(link: String?) {
            if (link != null) {
                openLink(null, link)
            }
        }

        override fun onTextRequested(link: String?) {
        }

        override fun onLoginRequested(popupContent: IPopup?) {
            SdkManagerInstance.sdkManager?.openLogin()
        }

        override fun onLoginPromptRequested() {
            SdkManagerInstance.sdkManager?.openLogin()
        }

        override fun onFederatedLoginRequested(prompt: String?, source: String?, referer: String?) {
        }

        override fun onError(a_error: String?) {
        }

        /**
         * Each page change rebuilds the toolbars for that page; a page that is not a TemplatePage
         * is passed as null.
         */
        override fun onCurrentPageUpdated(a_page: BaseReaderPage?) {
            refreshControls(a_page as? TemplatePage, null, null)
        }

        override fun onContentsDownloaded() {
        }

        override fun onEditionsDownloaded() {
        }

        override fun onContentsCleared() {
        }

        /**
         * After new config arrives, it rebuilds the menu, the header bar (whose arguments the
         * override ignores) and the views. setupViews re-reads sdkManager and configModel, and the
         * controls are then refreshed.
         */
        override fun onConfigDownloaded() {
            try {
                setupMenu()
                setupHeaderNavBar(null, false, true)
                setupViews(mBaseView)
                refreshControls(null, null, null)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
            }
        }

        override fun onLogout() {
        }

        override fun onLogoutResponse() {
        }

        override fun onSubbed() {

        }

        override fun onSubbedResponse(a_trial: Boolean, a_purchased: Boolean) {
        }

        override fun onHeaderTabLoad(a_featured: MutableList<BaseContent?>?, a_headlines: MutableList<BaseContent?>?, a_tabs: List<Tuple2<String?, Tuple2<BaseContent?, MutableList<BaseContent?>?>?>?>?) {
        }

        override fun onShowPopover(a_pageId: String?, a_nodeId: String?) {
            (mReaderFragment as? TemplateReader)?.apply {
                // A null current page or id gives a null match, so the popover is shown only when
                // the ids are equal.
                val isMatch = (currentPage?.getId()?.equals(a_pageId))
                if (isMatch == true) {
                    showPopoverRequest(a_pageId, a_nodeId)
                }
            }
        }

        override fun onHeaderTabLoadFeatured(a_items: MutableList<BaseContent?>?, a_id: String?) {
        }

        override fun onHeaderTabLoadHeadlines(a_items: MutableList<BaseContent?>?, a_id: String?) {
        }

        override fun onHeaderTabFavourites(a_favourites: MutableList<BaseContent?>?) {
        }

        override fun onStateChanged(a_actions: MutableList<Action?>?, a_states: MutableList<PSConfigItemState.ITEM_STATE?>?) {
            this@EditionsWithToolbarFragment.onStateChanged(a_actions, a_states)
        }

        override fun onUserAction(a_action: Action?) {
            this@EditionsWithToolbarFragment.handleAction(a_action)
        }

        override fun onAppendToNavigationArray(a_action: Action?) {

        }

        override fun onHeaderMenuTapped(a_position: Int, a_item: IConfigNavigationBarItem?) {
        }

        override fun onFooterMenuTapped(a_position: Int, a_item: IConfigNavigationBarItem?) {
        }

        override fun onContentException(a_exception: ContentException?) {

        }

        /**
         * Once a reader exists, its options come from the TemplateReader, or are null for any
         * other reader type. Before that, the initial options are returned.
         */
        override fun getContentOptions(): ContentOptions? {
            return if (mReaderFragment != null) {
                (mReaderFragment as? TemplateReader)?.run {
                    contentOptions
                }
            } else {
                mInitialContentOptions
            }
        }

        /**
         * Mirrors the fragment's own getCurrentPage, but asks the reader directly instead of going
         * through the superclass.
         */
        override fun getCurrentPage(): BaseReaderPage? {
            if (bookmarkMode) {
                val page: TemplatePage? = bookmarkReader?.currentTemplatePage
                if (page != null) {
                    return page
                }
            }
            return (mReaderFragment as? IReader)?.getCurrentPage()
        }

        override fun getPageCollection(): PageCollection? {
            return (mReaderFragment as? IReader )?.getPageCollection()
        }

        override fun onMenuViewAction(a_viewId: String?) {

        }

        override fun onPDFDownloadCancelled() {

        }

        /**
         * Returns the fragment's context, which is null while the fragment is detached.
         */
        override fun getContext(): Context? {
            return this@EditionsWithToolbarFragment.context
        }

        override fun onMenuActionRequired(action: Action?) {

        }

        override fun onMenuItemTapped(menuId: String?) {

        }

        override fun onToolbarButtonClick(action: ToolbarItem?) {

        }

        override fun onAnalyticsEvent(action: Action?) {

        }

        /**
         * a_pageId is not read. It records the current page's id as pendingPageId, for a later
         * setReader or openBrowsable, and for a template page it refreshes the TemplateReader's
         * toolbar info.
         */
        override fun onPageLoadRequested(a_pageId: String?) {
            val currentPage = getCurrentPage()
            currentPage?.run {
                pendingPageId = this.id
                (mReaderFragment as? TemplateReader)?.run {
                    if (currentPage is TemplatePage) {
                        this.setToolbarInfo(currentPage)
                    }
                }
            }
        }
    }
}
