/*
 * Opens published editions inside the template reader. It works out which edition to show from the
 * requested or current guid, then either loads a stored copy or shows a loading screen fragment
 * while it fetches or downloads the edition. Control runs from loadContent or onBrowsableSelected
 * into one of two methods. reloadCurrentEdition handles an edition that is already local.
 * downloadPublishedEdition handles the rest: the reader and nav bars are hidden, the loading
 * screen is bound and the download starts, and its listeners end by hiding the loading screen and
 * calling reloadCurrentEdition. The pending section, page number and page id are set before a load
 * and are applied and cleared by reloadCurrentEdition, while selectedEdition and the two download
 * listeners are shared with handleAction and onDestroy. Most methods catch every Throwable and
 * pass it to ReaderManager.reportError instead of letting it escape.
 */
package com.sollario.timessdk.ui.activity

import android.app.Application
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PopupContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.styling.ViewVisibilityRunnable
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.manager.ActivityTransitionRunnable
import com.sollario.timessdk.sdk.published.EditionDeletionCallback
import com.sollario.timessdk.sdk.published.IEditionAvailableListener
import com.sollario.timessdk.sdk.published.IPublishedEditionListener
import com.sollario.timessdk.sdk.published.ITemplateEditionListener
import com.sollario.timessdk.sdk.published.enqueue
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedEditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedMyContentBrowserFragment
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import progressbar.ProgressBarUpdateRunnable
import progressbar.ProgressBarVisibilityRunnable
import readerui.ReaderUiRunnable

/**
 * Extends TemplateReaderActivity and overrides its load, browse, nav bar and lifecycle hooks; the
 * class is open, but several of the overrides are final.
 */
open class PublishedEditionReaderActivity : TemplateReaderActivity() {
    /**
     * Edition being opened or downloaded. It is set in loadContent from the requested or current
     * guid, or from the tapped browsable, and is used to match progress updates, to restart
     * downloads in handleAction and to detach listeners in onDestroy.
     */
    private var selectedEdition: PublishedEdition? = null
    /**
     * Both listener fields hold the exact instances given to the editions manager, so the same
     * pair can be passed to removeListeners later; each downloadPublishedEdition call replaces
     * them.
     */
    private var downloadSuccessCallback: IPublishedEditionListener? = null
    /**
     * Its deliverEdition is the path that finishes a download by loading the delivered edition
     * into the reader; only its bundleRequestFailed handles a failed request.
     */
    private var downloadErrorCallback: ITemplateEditionListener? = null
    /**
     * True between showLoadingScreen and hideLoadingScreen; showNavBar and showFooterNavBar check
     * it so the bars stay hidden over the loading screen.
     */
    private var loadingScreenShown: Boolean = false
    /**
     * Fragment added over the reader while an edition downloads; hideLoadingScreen nulls it, so a
     * new one is built each time a loading screen is needed.
     */
    private var loadingScreen: PublishedEditionLoadingScreen? = null

    /**
     * Picks one of three paths. A copy already held as a TemplateEdition is loaded straight away.
     * An unknown published edition goes through the loading screen and getEdition. When no
     * published edition is found, the content manager loads the guid and hands the result to
     * mContentLoadCallback.
     */
    override fun loadContent() {
        try {
            // A requested guid wins over the current one; for example, an empty
            // mRequestedEditionGuid means the current edition's guid is looked up.
            val editionGuid: String? = if (!TextUtils.isEmpty(mRequestedEditionGuid)) {
                mRequestedEditionGuid
            } else {
                mCurrentEdition.editionGuid
            }

            // Publish date data for the guid; without it no published edition can be matched, and
            // the method falls through to the plain content manager branch at the end.
            val publishDates = SdkManagerInstance.instance?.publishedEditionsManager?.findModelForEdition(null, editionGuid)
            if (publishDates != null) {
                // Only the first matching target is kept: a section id beats a page number, which
                // beats an article guid; reloadCurrentEdition applies it once the edition has
                // loaded.
                when {
                    !TextUtils.isEmpty(mInitialContentOptions.pageId) -> {
                        //we're loading content, but need to navigate to a particular section, then navigate there when loaded
                        pendingSectionId = mInitialContentOptions.pageId
                    }
                    mRequestedPnum > -1 -> {
                        //Page is pre-defined, navigate to it when loaded
                        pendingPageNum = mRequestedPnum
                    }
                    mRequestedArticleGuid?.isNotEmpty() == true -> {
                        //Page is pre-defined, navigate to it when loaded
                        pendingPageId = mRequestedArticleGuid
                    }
                }
                // A requested edition found in the publish data is stored in selectedEdition and
                // loaded at once with the pending page number; the checks below still run
                // afterwards.
                if (!TextUtils.isEmpty(mRequestedEditionGuid)) {
                    val requestedEdition = SdkManagerInstance.instance?.publishedEditionsManager?.findEditionByGuid(mRequestedEditionGuid, publishDates)
                    selectedEdition = requestedEdition

                    if (requestedEdition != null) {
                        loadContent(requestedEdition, null, pendingPageNum)
                    }
                }
                // Falls back to the current edition's guid when nothing was requested or the
                // requested guid was not found in the publish data.
                if (selectedEdition == null) {
                    selectedEdition = SdkManagerInstance.instance?.publishedEditionsManager?.findEditionByGuid(mCurrentEdition.editionGuid, publishDates)
                }
            }

            val publishedEdition = selectedEdition
            if (publishedEdition != null) {
                // The reader fragment already shows the current edition, so content is loaded into
                // it without a fresh fetch or loading screen.
                if (mReaderFragment != null && mReaderFragment.pageCollection.id == mCurrentEdition.id) {
                    //We're already on this edition, just load content
                    loadContent(selectedEdition, null, pendingPageNum)
                } else {
                    //we have content for the Edition, load in the reader
                    val templateEdition: TemplateEdition? = SdkManagerInstance.instance?.publishedEditionsManager?.getTemplateEdition(publishedEdition.guid)
                    // A non-null TemplateEdition means the edition is stored locally;
                    // loadDownloadedEdition reads it and the listener swaps it in.
                    if (templateEdition != null) {
                        SdkManagerInstance.instance?.publishedEditionsManager?.loadDownloadedEdition(publishedEdition, object : IEditionAvailableListener {
                            // The swap and reload are posted with runOnUiThread; a null edition
                            // keeps mCurrentEdition unchanged, but the reader still reloads.
                            override fun editionAvailable(edition: TemplateEdition?) {
                                try {
                                    runOnUiThread {
                                        if (edition != null) {
                                            mCurrentEdition = edition
                                        }
                                        reloadCurrentEdition()
                                    }
                                } catch (t: Throwable) {
                                    ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                                }
                            }
                        })
                    } else {
                        //new Edition - show loading screen
                        val screen = PublishedEditionLoadingScreen()
                        screen.publishedEdition = publishedEdition
                        // Opens the loading screen on the pullout whose section id matches the
                        // pending section; it gets null when no pullout matches or the list is
                        // null.
                        screen.templatePullout = publishedEdition.pullouts?.firstOrNull {
                            it?.sectionid == pendingSectionId
                        }
                        loadingScreen = screen
                        showLoadingScreen()

                        // Options for a template fetch, keyed by publication id and pointing at
                        // the persistent directory for this publication, edition and guid.
                        val mOptions = ContentOptions().apply {
                            pageType = "template"
                            uniqueId = publishedEdition.publicationId
                            requestedPath = ReaderManagerInstance.getInstance().pathManager.getPersistentDirFor(publishedEdition.publicationId, publishedEdition.editionId, publishedEdition.guid)
                        }

                        // Asks the content manager for the edition; deliverContent then chooses
                        // between reading the stored copy, downloading, or deleting and then
                        // downloading.
                        SdkManagerInstance.instance?.readerManager?.contentManager?.getEdition(publishedEdition.editionId, mOptions, object : IContentManager.IContentListener<IContent> {
                            override fun deliverContent(content: IContent?) {
                                // Null content gives a null edition, which fails the downloaded
                                // check below and goes to the network branch.
                                val edition: PageCollection? = content as PageCollection?
                                try {
                                    // the stored copy is stale when its guid differs from the selected edition
                                    var failed = false
                                    // The check runs only when the initial options explicitly say
                                    // downloaded == false; a null flag skips it. The cache key is
                                    // the edition guid followed by its epoch publish date.
                                    if (edition is TemplateEdition && mInitialContentOptions.downloaded == false) {
                                        val cachedEdition = SdkManagerInstance.instance?.publishedEditionsManager?.readDownloadedEdition(edition.editionGuid + edition.epochPubDate)
                                        if (cachedEdition != null) {
                                            if (selectedEdition?.guid != cachedEdition.guid) {
                                                failed = true
                                            }
                                        }
                                    }
                                    // Only a downloaded, non-stale edition is read from storage; a
                                    // null edition, one not yet downloaded, or a stale copy goes
                                    // to the network branch.
                                    if (edition != null && edition.isDownloaded && !failed) {
                                        //if downloaded, read, otherwise download
                                        SdkManagerInstance.instance?.publishedEditionsManager?.loadDownloadedEdition(publishedEdition, object : IEditionAvailableListener {
                                            override fun editionAvailable(edition: TemplateEdition?) {
                                                try {
                                                    runOnUiThread {
                                                        if (edition != null) {
                                                            mCurrentEdition = edition
                                                        }
                                                        reloadCurrentEdition()
                                                    }
                                                } catch (t: Throwable) {
                                                    ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                                                }
                                            }
                                        })
                                    } else {
                                        val application: Application? = SdkManagerInstance.instance?.readerManager?.applicationContext
                                        // Network branch: the reader and both nav bars are hidden
                                        // and the loading screen is bound to the edition before
                                        // any download starts.
                                        if (NetworkUtils.isNetworkConnected(application)) {
                                            setReaderVisibility(View.GONE)
                                            // The argument is true unless navbarOverlayMode is
                                            // explicitly false; a null configSettings also gives
                                            // true.
                                            hideNavBar(configSettings?.navbarOverlayMode != false)
                                            hideFooterNavBar(configSettings?.navbarOverlayMode != false)

                                            loadingScreen?.setBrowsable(publishedEdition)

                                            // A stale copy is deleted first, and the download is
                                            // started from the delete callback, so it only begins
                                            // after deletion reports success.
                                            if (!failed) {
                                                //download
                                                downloadPublishedEdition(publishedEdition)
                                            } else {
                                                //delete then download
                                                SdkManagerInstance.instance?.publishedEditionsManager?.deleteDownloadedEdition(application, publishedEdition.guid, object : EditionDeletionCallback {
                                                    override fun onDeleteSuccess(guid: String?) {
                                                        try {
                                                            // An empty guid from the callback, or one equal to
                                                            // this edition's guid, starts the download; any
                                                            // other guid is ignored.
                                                            if (TextUtils.isEmpty(guid) || publishedEdition.guid == guid) {
                                                                downloadPublishedEdition(publishedEdition)
                                                            }
                                                        } catch (t: Throwable) {
                                                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                                                        }
                                                    }
                                                })
                                            }
                                        } else {
                                            // Offline with no usable copy: the loading screen is
                                            // removed and the offline error is shown.
                                            hideLoadingScreen()
                                            showErrorMessage(getString(R.string.error_opening_titleOffline), getString(R.string.error_opening_offline))
                                        }
                                    }
                                } catch (t: Throwable) {
                                    ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                                }
                            }

                            // Any fetch failure shows the same offline error, whatever the cause
                            // carried in e.
                            override fun failed(e: ContentException?) {
                                e?.printStackTrace()
                                try {
                                    hideLoadingScreen()
                                    showErrorMessage(getString(R.string.error_opening_titleOffline), getString(R.string.error_opening_offline))
                                } catch (t: Throwable) {
                                    ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                                }
                            }

                        }
                        )
                    }
                }
            } else {
                // No published edition matched, so the guid is fetched as an ordinary template for
                // the current publication and the result is passed unchanged to
                // mContentLoadCallback.
                val options = ContentOptions().apply {
                    pageType = "template"
                    uniqueId = mCurrentEdition.publicationId
                }
                SdkManagerInstance.instance?.readerManager?.contentManager?.getEdition(editionGuid, options, object : IContentManager.IContentListener<IContent> {
                    override fun deliverContent(content: IContent?) {
                        mContentLoadCallback?.deliverContent(content)
                    }

                    override fun failed(e: ContentException?) {
                        mContentLoadCallback?.failed(e)
                    }
                })
            }

            // Reset on every path so that a repeated call falls back to the current edition; -1 is
            // the no-page value tested by mRequestedPnum > -1 above.
            mRequestedEditionGuid = null
            mRequestedPnum = -1
            mRequestedArticleGuid = null
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Loads mCurrentEdition into the reader, applying and then clearing the pending navigation
     * target, and hides the loading screen when loading ends.
     */
    private fun reloadCurrentEdition() {
        try {
            // Without a reader fragment the initial options are passed on unchanged; with one they
            // are copied, so setting the page number or id does not alter mInitialContentOptions.
            var options = mInitialContentOptions
            mReaderFragment?.run {
                resetFirstLoad()
                options = ContentOptions(mInitialContentOptions)
                // Same priority as in loadContent: a section id is handed to the TemplateReader
                // and the page number or id is ignored. For example, pendingPageNum 4 with no
                // section sets options.pageNum to 4.
                if (!TextUtils.isEmpty(pendingSectionId)) {
                    (mReaderFragment as TemplateReader).pendingSectionId = pendingSectionId
                } else if (pendingPageNum > -1) {
                    options.pageNum = pendingPageNum
                } else if (pendingPageId?.isNotEmpty() == true) {
                    options.pageId = pendingPageId
                }
                // Pending targets are cleared only when a reader fragment exists, so without one
                // they are kept for a later reload.
                pendingSectionId = null
                pendingPageNum = -1
                pendingPageId = null
            }

            // The reader view is made visible again after the download paths hid it.
            setReaderVisibility(View.VISIBLE)
            loadContent(mCurrentEdition, options, object : IContentManager.IContentListener<IContent> {
                // Success also clears the progress bar; failure only removes the loading screen
                // and prints the error.
                override fun deliverContent(content: IContent?) {
                    hideLoadingScreen()
                    resetProgressBar()
                }

                override fun failed(e: ContentException?) {
                    hideLoadingScreen()
                    e?.printStackTrace()
                }
            })
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Handles a tap in the editions browser; only PublishedEdition browsables are handled, and
     * others are ignored. A different edition, or a tap flagged as the current edition, queues a
     * background download and then loads a local copy or shows the loading screen and downloads.
     * Selecting the edition already shown goes to the parent.
     */
    final override fun onBrowsableSelected(browsable: IBrowsable?, pullout: TemplatePullout?, delta: Int, isCurrentEdition: Boolean) {
        try {
            if (browsable is PublishedEdition) {
                // A chosen pullout becomes the section to open once the edition loads.
                pullout?.let {
                    pendingSectionId = it.sectionid
                }
                mUiHandler.post(ReaderUiRunnable(this, 0))

                // isCurrentEdition forces this path even for the edition already in the reader.
                if (mCurrentEdition == null || browsable.id != mCurrentEdition.id || isCurrentEdition) {
                    // Start background download
                    SdkManagerInstance.instance?.publishedEditionsManager?.downloadManager?.enqueue(browsable, false, false)

                    // Get edition if we have it
                    val edition: TemplateEdition? = SdkManagerInstance.instance?.publishedEditionsManager?.getTemplateEdition(browsable.guid)
                    // A local copy is used at once unless isCurrentEdition is set; with the flag,
                    // the code goes on to the download branch even when a copy exists.
                    if (edition != null && !isCurrentEdition) {
                        mCurrentEdition = edition
                        reloadCurrentEdition()
                    } else if (NetworkUtils.isNetworkConnected(SdkManagerInstance.instance?.readerManager?.applicationContext)) {
                        loadingScreen = PublishedEditionLoadingScreen()
                        loadingScreen?.publishedEdition = browsable
                        loadingScreen?.templatePullout = pullout
                        loadingScreen?.readerEdition = mCurrentEdition

                        showLoadingScreen()
                        // A download is allowed when the wifi-only setting is off or wifi is
                        // connected; a null SDK instance makes the first test false, so wifi is
                        // then required.
                        if (SdkManagerInstance.instance?.isWifiOnlyDownload() == false || NetworkUtils.isWifiConnected(SdkManagerInstance.instance?.readerManager?.applicationContext)) {
                            // The current reader fragment is removed and the back stack popped so
                            // the loading screen stands alone; mReaderFragment stays null until a
                            // new reader is created.
                            if (mReaderFragment is Fragment) {
                                val mFragment: Fragment = mReaderFragment as Fragment? ?: return
                                supportFragmentManager.beginTransaction().remove(mFragment).commit()
                                supportFragmentManager.popBackStackImmediate()
                            }
                            mReaderFragment = null

                            hideNavBar(configSettings?.navbarOverlayMode != false)
                            hideFooterNavBar(configSettings?.navbarOverlayMode != false)

                            setReaderVisibility(View.GONE)

                            loadingScreen?.setBrowsable(browsable)
                            // selectedEdition is set before downloading so that progress updates
                            // and handleAction match this edition.
                            selectedEdition = browsable
                            downloadPublishedEdition(browsable)
                        } else {
                            showErrorMessage(getString(R.string.error_opening_titleWifiOnly), getString(R.string.error_opening_wifiOnly))
                        }
                    } else {
                        showErrorMessage(getString(R.string.error_opening_titleOffline), getString(R.string.error_opening_offline))
                    }
                } else {
                    super.onBrowsableSelected(browsable, pullout, delta, isCurrentEdition)
                }
            }
        } catch (t: Throwable) {
            // Errors here are reported under PopupContainerActivity.TAG rather than under this
            // class name.
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, PopupContainerActivity.TAG, t))
        }
    }

    /**
     * Starts a download through the editions manager with two new listeners stored in the fields,
     * so they can be detached later; nothing happens once the activity is destroyed.
     */
    private fun downloadPublishedEdition(edition: PublishedEdition) {
        try {
            if (!isDestroyed) {
                Log.d("PublishedEditionReader", "downloadPublishedEdition called for ${edition.editionId}, mSelectedEdition=${selectedEdition?.editionId}")
                // A delivered PublishedEdition only clears the progress bar, and loading is left
                // to the other listener; a failed bundle request removes the loading screen and
                // shows the offline error.
                downloadSuccessCallback = object : IPublishedEditionListener {
                    override fun deliverEdition(edition: PublishedEdition?) {
                        try {
                            // Hide progress bar
                            resetProgressBar()
                        } catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                        }
                    }

                    override fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {
                        try {
                            // Hide progress bar
                            resetProgressBar()

                            // Hide loading screen
                            hideLoadingScreen()

                            showErrorMessage(getString(R.string.error_opening_titleOffline), getString(R.string.error_opening_offline))
                        } catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                        }
                    }
                }
                // Finishes the download: it clears the progress bar and loading screen and reloads
                // the reader with the delivered edition. Its failure callback shows no message.
                downloadErrorCallback = object : ITemplateEditionListener {
                    override fun deliverEdition(edition: TemplateEdition?) {
                        try {
                            // Hide progress bar
                            resetProgressBar()

                            // Hide loading screen
                            hideLoadingScreen()

                            // Load edition if it's actually been downloaded
                            if (edition != null) {
                                mCurrentEdition = edition
                                reloadCurrentEdition()
                            }
                        } catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                        }
                    }

                    override fun bundleRequestFailed(errorCode: Int, availableBalance: Int, errorMessage: String?) {
                        try {
                            // Hide progress bar
                            resetProgressBar()

                            // Hide loading screen
                            hideLoadingScreen()
                        } catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
                        }
                    }
                }

                SdkManagerInstance.instance?.publishedEditionsManager?.downloadPublishedEdition(edition, downloadSuccessCallback, downloadErrorCallback, true)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Posts a progress update only when guid matches the current edition's editionGuid or the
     * selected edition's guid; for example, a report for another edition is dropped. Nothing
     * happens if the footer is not a TemplateNavigationBar or has no progress bar.
     */
    private fun updateToolbarProgress(donePercentage: Int, total: Int, guid: String?) {
        try {
            Log.d("PublishedEditionReader", "updateToolbarProgress called: editionGuid=${guid}, mCurrentEdition=${mCurrentEdition?.editionGuid}, mSelectedEdition=${selectedEdition?.editionId}/${selectedEdition?.guid}")
            if (mCurrentEdition?.let { it.editionGuid == guid } == true || selectedEdition?.let { it.guid == guid } == true) {
                val footer = mFooterNavBar as? TemplateNavigationBar
                footer?.progressBar?.run {
                    post(ProgressBarUpdateRunnable(donePercentage, total, this@PublishedEditionReaderActivity, footer, this))
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Posts a visibility change on the footer progress bar itself, so it runs on the UI thread.
     */
    private fun resetProgressBar() {
        try {
            val footer = mFooterNavBar as? TemplateNavigationBar
            footer?.progressBar?.run {
                post(ProgressBarVisibilityRunnable(this, 1))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Marks the loading screen as shown even when no fragment is held. It then adds the fragment
     * over the reader inlay target and sends a SHOWN_VIEW action naming the fragment class.
     */
    private fun showLoadingScreen() {
        try {
            if (!isDestroyed) {
                loadingScreenShown = true
                val frag = loadingScreen

                //show loading screen
                if (frag != null) {
                    val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                    ft.add(R.id.reader_fragment_inlayTarget, frag, null)
                    ft.commit()

                    //report the shown view
                    var mAction = Action(Action.ActionName.SHOWN_VIEW, this.javaClass.simpleName).apply {
                        addParam(Action.ActionParam.CUSTOM_VIEW, frag.javaClass.simpleName)
                    }

                    // Default params are added before notify so that listeners receive them with
                    // the action.
                    SdkManagerInstance.instance?.readerManager?.actionManager?.addDefaultParams(mAction)

                    SdkManagerInstance.instance?.readerManager?.actionManager?.notify(mAction)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * While the activity is alive, this removes the fragment and clears loadingScreenShown;
     * loadingScreen is set to null even after destroy, so a second call removes nothing.
     */
    private fun hideLoadingScreen() {
        try {
            if (!isDestroyed) {
                loadingScreenShown = false
                val frag = loadingScreen

                //hide loading screen
                if (frag != null) {
                    val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                    ft.remove(frag)
                    ft.commit()
                }
            }
            loadingScreen = null
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * The parent's handling runs first, then a ReaderUiRunnable is posted to the UI thread.
     */
    final override fun onContentLoaded() {
        super.onContentLoaded()
        try {
            runOnUiThread(ReaderUiRunnable(this, 1))
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Looks up the reader container and posts a visibility change only when it differs from the
     * requested value.
     */
    private fun setReaderVisibility(visibility: Int) {
        try {
            val readerView = findViewById<View>(readerFragmentTarget)
            if (readerView?.visibility != visibility) {
                readerView.post(ViewVisibilityRunnable(readerView, visibility, 2))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Browsers opened from this reader are the published variants of the editions and My Content
     * browsers.
     */
    final override fun createEditionsBrowserFragment(): EditionsBrowserFragment {
        return PublishedEditionsBrowserFragment()
    }

    final override fun createMyContentBrowserFragment(): MyContentBrowserFragment {
        return PublishedMyContentBrowserFragment()
    }

    /**
     * Builds the transition runnable that passes browser results on to browsableListener.
     */
    @Override
    final override fun createTransitionRunnable(browsableListener: EditionsResultListener?): Runnable {
        return ActivityTransitionRunnable(7, this, browsableListener)
    }

    /**
     * Intercepts OPEN_CUSTOM_VIEW actions for downloadWhileReading. When VALUE is true, an edition
     * guid is present and downloads are allowed, it restarts the download of selectedEdition,
     * provided no local TemplateEdition exists and its editionGuid contains the guid. Every action
     * is then passed to the parent.
     */
    override fun handleAction(action: Action?): Boolean {
        if (action?.name == Action.ActionName.OPEN_CUSTOM_VIEW) {
            val params = action?.params
            if (params?.containsKey(Action.ActionParam.CUSTOM_VIEW) == true) {
                val viewName = params[Action.ActionParam.CUSTOM_VIEW]
                if (viewName is String && !TextUtils.isEmpty(viewName) && viewName.equals("downloadWhileReading")) {
                    try {
                        val guid = params[Action.ActionParam.EDITION_GUID]
                        val hasGuid = params.containsKey(Action.ActionParam.EDITION_GUID) && !TextUtils.isEmpty(guid.toString())
                        //check whether we're to be ready to download, if we're reading the edition we requested
                        if (params.containsKey(Action.ActionParam.VALUE) && params[Action.ActionParam.VALUE] == true && hasGuid) {
                            //download is ready, start it
                            var canDownload = true
                            // A missing SDK instance or the wifi-only setting requires a wifi
                            // connection; otherwise a download may go ahead on any connection.
                            if (SdkManagerInstance.instance == null || SdkManagerInstance.instance!!.isWifiOnlyDownload()) {
                                canDownload = NetworkUtils.isWifiConnected(SdkManagerInstance.instance?.readerManager?.applicationContext)
                            }
                            if (canDownload) {
                                selectedEdition?.run {
                                    val templateEdition: TemplateEdition? = SdkManagerInstance.instance?.publishedEditionsManager?.getTemplateEdition(this.guid)
                                    if (templateEdition == null) {
                                        // Case-sensitive substring match of the action's guid
                                        // within editionGuid; for example, guid abc matches
                                        // editionGuid xabcx.
                                        if (this.editionGuid.contains(guid.toString(), false)) {
                                            // Stored hashes for the edition are removed and the
                                            // previous listener pair is detached before
                                            // downloadPublishedEdition stores a new pair.
                                            SdkManagerInstance.instance?.readerManager?.contentManager?.removeEditionHashesForPageType(this.editionGuid)
                                            SdkManagerInstance.instance?.publishedEditionsManager?.removeListeners(this, downloadSuccessCallback, downloadErrorCallback)
                                            downloadPublishedEdition(this)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: ContentException) {
                        // Only ContentException is caught here; any other error propagates to the
                        // caller.
                        e.printStackTrace()
                    }
                }
            }
        }
        return super.handleAction(action)
    }

    /**
     * Clears the reader manager's load listener and reader, removes the loading screen and
     * detaches the download listeners for selectedEdition, all before the parent teardown. The
     * fields are then nulled so the listeners are not retained.
     */
    override fun onDestroy() {
        try {
            SdkManagerInstance.instance?.readerManager?.sReaderLoadListener = null
            SdkManagerInstance.instance?.readerManager?.setReader(null)
            hideLoadingScreen()
            SdkManagerInstance.instance?.publishedEditionsManager?.removeListeners(selectedEdition, downloadSuccessCallback, downloadErrorCallback)
            downloadSuccessCallback = null
            downloadErrorCallback = null
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        super.onDestroy()
    }

    final override fun setupComponents() {
        try {
            // Force the reader's auto-hide nav bar setting to -999 unless it is already set
            if (SdkManagerInstance.instance?.readerManager?.configManager?.readerAutoHideNavBars != -999) {
                SdkManagerInstance.instance?.readerManager?.configManager?.readerAutoHideNavBars = -999
                // The same value is persisted under isDisappearNavBarEnabled so that the stored
                // user preference matches the config.
                ReaderPreferences.getUserPrefs().edit().putInt("isDisappearNavBarEnabled", -999).apply()
            }
        } catch (t: Throwable) {
            // A failure here is only printed, and setup still continues with
            // super.setupComponents.
            t.printStackTrace()
        }
        super.setupComponents()
    }


    /**
     * Nav bar requests are ignored while the loading screen is shown.
     */
    final override fun showNavBar() {
        if (!loadingScreenShown) {
            super.showNavBar()
        }
    }

    /**
     * The footer also stays hidden while the page browser is visible; a null reader fragment
     * counts as not visible.
     */
    final override fun showFooterNavBar() {
        if (!loadingScreenShown && !(mReaderFragment?.isPageBrowserVisible ?: false)) {
            super.showFooterNavBar()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
