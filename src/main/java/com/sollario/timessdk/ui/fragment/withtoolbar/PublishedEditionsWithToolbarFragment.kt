/*
 * Opens published editions inside a toolbar-based reader, deciding for each selection whether a
 * stored template edition can be loaded straight away or the edition must be downloaded first
 * behind a loading screen. openBrowsable and loadContent are the two entry points, and each ends
 * in either completeLoading, which loads mCurrentEdition into the reader, or showLoadingScreen
 * followed by downloadPublishedEdition, whose listeners receive this fragment. loadingScreen and
 * loadingScreenShown are shared state: showNavBar checks the flag so the nav bar stays hidden
 * while the loading screen is up, and hideLoadingScreen clears it. The requested edition guid,
 * page number and article guid are consumed once by loadContent and then reset.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.published.getEditionsModel
import com.sollario.timessdk.sdk.published.listEditions
import com.sollario.timessdk.sdk.published.switchDownload
import com.sollario.timessdk.sdk.published.uniqueId
import com.sollario.timessdk.ui.activity.EditionsForBrowserListener
import com.sollario.timessdk.ui.activity.EditionsResultListener
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedEditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedMyContentBrowserFragment
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import kotlin.math.roundToInt

/**
 * Extends EditionsWithToolbarFragment, replacing its browsers, footer setup and content loading
 * with versions that work on PublishedEdition items and their downloads.
 */
@Deprecated("")
open class PublishedEditionsWithToolbarFragment : EditionsWithToolbarFragment() {

    /**
     * Set from a boolean resource in onCreate; nothing else in this class reads it.
     */
    var shouldIgnoreItemContainerVisibility = false
    /**
     * True from showLoadingScreen until hideLoadingScreen; while true, showNavBar does nothing.
     */
    var loadingScreenShown = false
    /**
     * A new instance is built for each download started by openBrowsable or loadContent, and show
     * and hide act on whichever instance is current.
     */
    var loadingScreen: PublishedEditionLoadingScreen? = null

    /**
     * Only PublishedEdition browsables are handled; any other type passes through with no effect.
     * The same edition without reload goes to super, a stored template edition opens through
     * completeLoading, and anything else passes network checks before downloading. Any throwable
     * is reported, not rethrown.
     */
    override fun openBrowsable(browsable: IBrowsable?, pullout: TemplatePullout?, index: Int, reload: Boolean) {
        try {
            if (browsable is PublishedEdition) {
                if (pullout != null) {
                    // Kept so completeLoading can hand the section to the reader once the edition
                    // is loaded.
                    pendingSectionId = pullout.sectionid
                }
                mUiHandler.post {
                    shouldFlagTouchEvent = false
                }
                mCurrentEdition?.let {
                    // For example, if the current edition and the browsable share an id and reload
                    // is false, super handles it and no download or reload happens.
                    if (browsable.id == it.id && !reload) {
                        //Already opened and not reloading
                        super.openBrowsable(browsable, pullout, index, reload)
                        return
                    }
                }
                val sdkManager = SdkManagerInstance.sdkManager
                // switchDownload runs before the template lookup, with both paid flags false.
                sdkManager?.publishedEditionsManager?.downloadManager?.switchDownload(browsable, isPaidSub = false, isPaid = false)

                var alreadyExists = false
                val templateEdition = SdkManagerInstance.sdkManager?.publishedEditionsManager?.getTemplateEdition(browsable.templateKey)
                var edition: ReaderEdition? = templateEdition
                // reload forces the download path even when a template edition is stored; a null
                // template edition does the same.
                if (edition != null && !reload) {
                    alreadyExists = true
                }
                if (alreadyExists) {
                    // completeLoading loads mCurrentEdition, so it must be set to the stored
                    // edition first.
                    mCurrentEdition = edition
                    completeLoading()
                } else {
                    // The offline check comes before the Wi-Fi check; each shows its error and
                    // returns while the current reader stays visible.
                    if (!NetworkUtils.isConnected(SdkManagerInstance.sdkManager?.readerManager?.applicationContext)) {
                        showErrorMessage(getString(R.string.error_opening_titleOffline), getString(R.string.error_opening_offline))
                        return
                    }
                    // With no sdkManager the Wi-Fi requirement applies as if Wi-Fi-only downloads
                    // were set.
                    if (SdkManagerInstance.sdkManager == null || SdkManagerInstance.sdkManager?.isWifiOnlyDownload() == true) {
                        if (!NetworkUtils.isConnectedToWifi(SdkManagerInstance.sdkManager?.readerManager?.applicationContext)) {
                            showErrorMessage(getString(R.string.error_opening_titleWifiOnly), getString(R.string.error_opening_wifiOnly))
                            return
                        }
                    }
                    //Hide loaded reader fragment when loading news edition (close)
                    (mReaderFragment as? Fragment)?.let {
                        // executePendingTransactions makes the removal happen now, before
                        // mReaderFragment is cleared and the loading screen takes the target.
                        childFragmentManager.beginTransaction().remove(it).commit()
                        childFragmentManager.executePendingTransactions()
                    }
                    mReaderFragment = null
                    // If configSettings is missing, both bars are hidden as if overlay mode were
                    // on.
                    hideNavBar(configSettings == null || configSettings.navbarOverlayMode)
                    hideFooterNavBar(configSettings == null || configSettings.navbarOverlayMode)
                    setReaderVisibility(View.GONE)

                    loadingScreen = PublishedEditionLoadingScreen()
                    loadingScreen?.let {
                        it.publishedEdition = browsable
                        it.templatePullout = pullout
                        // mCurrentEdition has not been changed on this path, so the loading screen
                        // receives the edition that was open before the download.
                        it.readerEdition = mCurrentEdition
                    }
                    // The loading screen is shown first, and only then is the download started.
                    showLoadingScreen()
                    downloadPublishedEdition(browsable)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Opens the current edition in the reader, applying any pending section or page jump.
     */
    fun completeLoading() {
        // Pending section wins over page number, which wins over page id. For example, an empty
        // pendingSectionId with postLoadPageJumpNum 3 sets pageNum 3 and ignores pendingPageId.
        // Jumps are applied only when a reader fragment exists; layout target, template page type
        // and popups class are always set, and the reader is made visible before loadContent.
        try {
            val contentOptions = ContentOptions(mInitialContentOptions)
            mReaderFragment?.let { templateReader ->
                templateReader.resetFirstLoad()
                if (!TextUtils.isEmpty(pendingSectionId)) {
                    (templateReader as TemplateReader).pendingSectionId = pendingSectionId
                } else if (postLoadPageJumpNum > -1 && contentOptions != null) {
                    contentOptions.pageNum = postLoadPageJumpNum
                } else if (!TextUtils.isEmpty(pendingPageId)) {
                    contentOptions?.pageId = pendingPageId
                }
            }
            contentOptions.layoutId = readerFragmentTarget
            contentOptions.pageType = "template"
            contentOptions.fragmentClass = ReaderManagerInstance.getInstance().classManager.popupsClass
            setReaderVisibility(View.VISIBLE)
            loadContent(mCurrentEdition, contentOptions, CompleteLoadingListener(this))
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun onContentLoaded() {
        super.onContentLoaded()
        try {
            // Resets the flag on the UI thread after the base class has handled the load.
            PSThreadManager.getInstance().submitOnUiThread {
                shouldFlagTouchEvent = false
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Online, editions are listed with account and application guids from resources, and results
     * are wrapped in a listener bound to the activity. Offline, the stored model's editions are
     * passed straight back, which may be null. Only Exception is caught here, not every Throwable.
     */
    override fun getEditionsForBrowser(callbackListener: (List<IBrowsable?>?) -> Unit) {
        try {
            val isConnected = NetworkUtils.isConnected(context)
            if (isConnected) {
                val accountGuid = getString(R.string.accountGuid)
                val appGuid = getString(R.string.applicationGuid)
                val callback = EditionsForBrowserListener(EditionsResultListener { callbackListener(it) }, activity)
                SdkManagerInstance.sdkManager?.publishedEditionsManager?.listEditions(accountGuid = accountGuid, applicationGuid = appGuid, listener = callback)
            } else {
                val editionsForBrowser = sdkManager?.publishedEditionsManager?.getEditionsModel()
                callbackListener(editionsForBrowser?.getAllEditions())
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Supplies the published-edition variant of the content browser to the base class.
     */
    override fun createContentBrowser(): MyContentBrowserFragment {
        return PublishedMyContentBrowserFragment()
    }

    /**
     * Supplies the published-edition variant of the editions browser to the base class.
     */
    override fun createEditionsBrowser(): EditionsBrowserFragment {
        return PublishedEditionsBrowserFragment()
    }

    override fun setupFooter() {
        // Set before super.setupFooter so the base setup sees it; the footer is then shown
        // explicitly.
        hideFooterOnSetup = false
        super.setupFooter()
        showFooterNavBar()
    }

    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        // With no footer config, the bar height becomes 4 scaled by textScale; for example, a
        // textScale of 1.5 gives 6. Null is still returned.
        var config = super.getConfigFooterNavBar()
        if (config == null) {
            val density: Float = SdkManagerInstance.sdkManager?.textScale ?: 1f
            mFooterNavBar?.updateHeight((4 * density).roundToInt())
        }
        return config
    }

    override fun handleAction(action: Action?): Boolean {
        // Only OPEN_CUSTOM_VIEW actions whose CUSTOM_VIEW param equals "SelectEdition" open the
        // edition and pullout from the params. A missing or wrong-typed edition param passes null
        // on. The action always goes on to super, and super's result is returned.
        if (action?.name === Action.ActionName.OPEN_CUSTOM_VIEW) {
            action?.params?.let {
                val customView = it[Action.ActionParam.CUSTOM_VIEW]
                if (customView is String && !TextUtils.isEmpty(customView) && customView == "SelectEdition") {
                    val edition = it[Action.ActionParam.CUSTOM_ACTION_NAME] as? PublishedEdition
                    var selectedPullout: TemplatePullout? = it[Action.ActionParam.PULLOUT] as? TemplatePullout
                    openEditionAndPullout(edition, selectedPullout)
                }
            }
        }
        return super.handleAction(action)
    }

    /**
     * Both listeners receive this fragment so download and template results can call back into it.
     */
    fun downloadPublishedEdition(selectedEdition: PublishedEdition) {
        try {
            SdkManagerInstance.sdkManager?.publishedEditionsManager?.downloadPublishedEdition(selectedEdition, DownloadPublishedEditionListener(this), DownloadTemplateEditionListener(this), false)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Resolves the model for the requested guid, or for the current edition's guid when none is
     * requested. It records a page jump or article id, then tries the requested edition. Failing
     * that, it uses the current edition, or else the model's first edition. That edition is
     * reopened if the reader already shows it; otherwise it is loaded from disk when downloaded,
     * or downloaded.
     */
    override fun loadContent() {
        try {
            var model = SdkManagerInstance.sdkManager?.let {
                it.publishedEditionsManager?.getEditionsModel(editionGuid = if (!TextUtils.isEmpty(mRequestedEditionGuid)) mRequestedEditionGuid else mCurrentEdition?.editionGuid)
            }

            model?.let {
                // The page number takes precedence; for example, mRequestedPnum 5 together with an
                // article guid sets only postLoadPageJumpNum to 5.
                if (mRequestedPnum > -1) postLoadPageJumpNum = mRequestedPnum
                else if (mRequestedArticleGuid != null && mRequestedArticleGuid!!.length > 0) pendingPageId = mRequestedArticleGuid
                var editionFound: PublishedEdition? = null

                if (!TextUtils.isEmpty(mRequestedEditionGuid)) {
                    mRequestedEditionGuid?.let {
                        val editionFoundToOpen = findEditionInModel(it, model)
                        if (editionFoundToOpen != null) {
                            editionFound = editionFoundToOpen
                            // editionFound is set before opening so the fallback below is skipped.
                            openBrowsable(editionFoundToOpen, null, postLoadPageJumpNum)
                        }
                    }
                }
                if (editionFound == null) {
                    var existing: PublishedEdition? = null
                    val currentEditionGuid = mCurrentEdition?.editionGuid
                    if (mCurrentEdition != null && currentEditionGuid != null) {
                        existing = findEditionInModel(currentEditionGuid, model)
                    }
                    if (existing == null) {
                        // If the edition list is empty, get(0) throws and the outer catch reports
                        // it.
                        existing = it.getAllEditions()?.get(0) as PublishedEdition?
                    }
                    // Reopens only when the reader's page collection belongs to the current
                    // edition; the requests are reset here because this branch returns early.
                    if (existing != null && mReaderFragment != null && mReaderFragment?.pageCollection?.id == mCurrentEdition?.id) {
                        openBrowsable(existing, null, postLoadPageJumpNum)
                        mRequestedEditionGuid = null
                        mRequestedPnum = -1
                        mRequestedArticleGuid = null
                        return
                    } else {
                        existing?.let {
                            var contentOptions = ContentOptions()
                            contentOptions.pageType = "template"
                            // The persistent directory is derived from the edition's uniqueId,
                            // guid and template key.
                            contentOptions!!.uniqueId = it.uniqueId
                            contentOptions!!.requestedPath = ReaderManagerInstance.getInstance().pathManager.getPersistentDirFor(it.uniqueId, it.editionGuid, it.templateKey)
                            SdkManagerInstance.sdkManager?.readerManager?.contentManager?.getEdition(it.editionGuid, contentOptions, object : IContentManager.IContentListener<IContent> {
                                override fun deliverContent(content: IContent?) {
                                    val pageCollection: PageCollection? = content as PageCollection?
                                    try {
                                        // Binds the edition found above, which the nested lambda
                                        // would otherwise shadow.
                                        val edition: PublishedEdition = it
                                        if (pageCollection != null && pageCollection.isDownloaded) {
                                            SdkManagerInstance.sdkManager?.publishedEditionsManager?.loadDownloadedEdition(edition, TemplateEditionListener(this@PublishedEditionsWithToolbarFragment))
                                        } else {
                                            if (!NetworkUtils.isConnected(SdkManagerInstance.sdkManager?.readerManager?.applicationContext)) {
                                                showErrorMessage(getString(R.string.error_opening_titleOffline), getString(R.string.error_opening_offline))
                                                // This return leaves only deliverContent; the
                                                // request fields were already reset by the enclosing
                                                // code.
                                                return
                                            }
                                            if (SdkManagerInstance.sdkManager == null || SdkManagerInstance.sdkManager?.isWifiOnlyDownload() == true) {
                                                if (!NetworkUtils.isConnectedToWifi(SdkManagerInstance.sdkManager?.readerManager?.applicationContext)) {
                                                    showErrorMessage(getString(R.string.error_opening_titleWifiOnly), getString(R.string.error_opening_wifiOnly))
                                                    return
                                                }
                                            }
                                            //Hide loaded reader fragment when loading news edition (close)
                                            setReaderVisibility(View.GONE)

                                            loadingScreen = PublishedEditionLoadingScreen()
                                            loadingScreen?.let {
                                                it.publishedEdition = edition
                                                // Unlike openBrowsable, no pullout is set on this
                                                // loading screen and the reader fragment is not
                                                // removed, only hidden.
                                                it.readerEdition = mCurrentEdition
                                            }

                                            val settings = configSettings
                                            hideNavBar(settings == null || settings.navbarOverlayMode)
                                            hideFooterNavBar(settings == null || settings.navbarOverlayMode)

                                            showLoadingScreen()
                                            downloadPublishedEdition(edition)
                                        }
                                    } catch (t: Throwable) {
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
                                    }
                                }

                                override fun failed(contentException: ContentException?) {
                                    // A failed lookup is only printed; no error message or loading
                                    // screen is shown.
                                    contentException?.printStackTrace()
                                }
                            })
                        }
                    }
                }
                // Clearing the requests keeps a later loadContent from reopening the same edition
                // or jumping to the same page again.
                mRequestedEditionGuid = null
                mRequestedPnum = -1
                mRequestedArticleGuid = null
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Scans model entries in order and stops at the first entry holding a matching guid. A match
     * that is not a PublishedEdition casts to null, so the search carries on. Returns null when
     * nothing matches.
     */
    fun findEditionInModel(guid: String, model: PublishedEditionsModel): PublishedEdition? {
        var searchEdition: PublishedEdition? = null
        for (item in model) {
            searchEdition = item.editions?.firstOrNull {
                it?.editionGuid == guid
            } as? PublishedEdition
            if (searchEdition != null) {
                break
            }
        }
        return searchEdition
    }

    override fun showNavBar() {
        // Keeps the nav bar hidden while the loading screen is up.
        if (!loadingScreenShown) {
            super.showNavBar()
        }
    }

    /*
    * Updates the progress bar on the footer.
    * */
    fun updateProgressBar(progress: Int, max: Int, editionGuid: String) {
        try {
            // Progress for any edition other than the current one is ignored, as is all progress
            // when there is no current edition. The update is posted so it runs on the bar's UI
            // thread.
            if (mCurrentEdition != null && mCurrentEdition!!.editionGuid == editionGuid) {
                val navBar = mFooterNavBar as? TemplateNavigationBar
                navBar?.progressBar?.let { progressBar ->
                    progressBar.post {
                        progressBar.max = max
                        progressBar.progress = progress
                        progressBar.visibility = View.VISIBLE
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Hides the footer progress bar through a posted change; the max and progress values are left
     * as they were.
     */
    fun resetFooterProgressBar() {
        try {
            (mFooterNavBar as? TemplateNavigationBar)?.progressBar?.let { progressBar ->
                progressBar.post {
                    progressBar.visibility = View.GONE
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    fun showLoadingScreen() {
        try {
            // The flag is set even when loadingScreen is null and nothing is shown.
            loadingScreenShown = true
            //Show loading screen
            loadingScreen?.let { loadingScreen ->
                childFragmentManager.beginTransaction().replace(R.id.reader_fragment_inlayTarget, loadingScreen, null).commit()

                // After the screen replaces the reader target, a SHOWN_VIEW action naming the
                // loading screen's class is filled with default params and sent to listeners.
                val showCustomViewAction: Action = Action(Action.ActionName.SHOWN_VIEW, javaClass.simpleName)
                showCustomViewAction?.addParam(Action.ActionParam.CUSTOM_VIEW, loadingScreen::class.java.simpleName)
                SdkManagerInstance.sdkManager?.readerManager?.actionManager?.addDefaultParams(showCustomViewAction)
                SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(showCustomViewAction)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    fun hideLoadingScreen() {
        try {
            // The flag is cleared first; the loadingScreen reference is kept after removal.
            loadingScreenShown = false
            loadingScreen?.let { loadingScreen ->
                childFragmentManager.beginTransaction().remove(loadingScreen).commit()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied after super.onCreate, so these values override whatever the base setup left.
        showClose = false
        shouldIgnoreItemContainerVisibility = resources.getBoolean(R.bool.flags_ui_shouldIgnoreItemContainerVisibility)
    }

    fun setReaderVisibility(visibility: Int) {
        try {
            // A null root view or a missing target view throws, and the catch reports it. The
            // change is posted only when the current visibility differs.
            val view = mRootView!!.findViewById<View>(readerFragmentTarget)
            if (view!!.visibility != visibility) {
                view.post { view.visibility = visibility }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
