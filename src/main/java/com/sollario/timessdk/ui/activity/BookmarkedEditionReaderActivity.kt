/*
 * Runs the published-edition reader in bookmark mode, where an EditionBookmarksReader shows
 * bookmarked pages that may come from different editions. setupViews caches the reader container
 * and sets bookmarkMode before the parent setup runs. loadContent then opens the page whose id
 * arrives in the "currentpageid" intent extra. Each PAGE_VIEWED action fetches the edition of the
 * bookmarked page now shown into mCurrentEdition, and addEditionParams copies that edition's
 * details onto outgoing actions. Back presses close an embedded view, the page browser, the font
 * adjuster or the TTS view before the activity finishes, and onDestroy removes the activity as an
 * action observer.
 */
package com.sollario.timessdk.ui.activity

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PopupContainerActivity
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.reader.bookmark.EditionBookmarksReader
import com.spreedinc.providers.talrotia.ladailynews.R

open class BookmarkedEditionReaderActivity(): PublishedEditionReaderActivity() {

    /**
     * Reader fragment container, set in setupViews. It stays null until then, and in that case
     * loadPageById skips making it visible.
     */
    var readerView: View? = null

    /**
     * Makes the bookmark reader an EditionBookmarksReader, the type that getCurrentEdition and
     * onBackPressed check for.
     */
    override fun createBookmarkReader(): BookmarkReader {
        return EditionBookmarksReader()
    }

    override fun setupViews(){
        readerView = findViewById(getReaderFragmentTarget())
        // Set before super.setupViews() so that the parent setup already reads true.
        bookmarkMode = true
        super.setupViews()
    }


    /**
     * Always true here, so readiness never holds back callers in bookmark mode.
     */
    override fun isReaderReady(): Boolean {
        return true
    }

    override fun onPageIndexChanged(pageIndex: Int) {
        //Do Nothing
    }

    /**
     * Looks up the collection for the current bookmarked page's editionGuid in
     * collectionsByEdition. It falls back to the parent's edition when the reader is not an
     * EditionBookmarksReader, the map lacks the guid, or the stored value is null. Example: a page
     * with guid "A" and a map {"A" -> c} returns c, while guid "B" returns super's result.
     */
    override fun getCurrentEdition(): PageCollection? {
        var bookmarkReader = bookmarkReader
        var pageCollection: PageCollection? = null
        if(bookmarkReader is EditionBookmarksReader) {
            if (bookmarkReader.collectionsByEdition?.containsKey(bookmarkReader.currentPage?.editionGuid) == true) {
                // The nullable cast lets a null map entry fall through to the parent instead of
                // throwing.
                pageCollection =
                    bookmarkReader.collectionsByEdition?.get(bookmarkReader.currentPage?.editionGuid) as PageCollection?
            }
            if (pageCollection != null) {
                return pageCollection
            }
        }
        return super.getCurrentEdition()
    }

    /**
     * A missing extra, or missing extras, passes null to loadPageById. Any exception is reported
     * as a ContentException rather than thrown.
     */
    override fun loadContent() {
        try {
            var extras = intent.extras
            loadPageById(extras?.getString("currentpageid", null))
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    override fun loadPageById(pageGuid: String?){
        // Shows the reader container before the parent starts the load.
        readerView?.visibility = View.VISIBLE
        super.loadPageById(pageGuid)
    }

    override fun setupFooter(){
        // The footer is looked up only when it is not yet set, so repeated calls reuse the same
        // view. It is marked loaded before it is hidden.
        if (mFooterNavBar == null) mFooterNavBar = findViewById(R.id.footerNavigationBar)
        mFooterNavBar.setLoaded(true)
        //Hide Footer for Bookmark mode
        hideFooterNavBar(true)
    }

    override fun getReaderFragmentTargetId(): Int {
        return getReaderFragmentTarget()
    }

    /**
     * Wraps a single action and state into one-element lists, which stay empty for null, and
     * passes them to onStateChanged. A non-null action first gets the current edition's params.
     * Failures go to onContentException.
     */
    override fun handleSingleAction(action: Action?, state: PSConfigItemState.ITEM_STATE?){
        try {
            val actions = ArrayList<Action?>()
            val states = ArrayList<PSConfigItemState.ITEM_STATE?>()
            if (action != null) {
                addEditionParams(action)
                actions.add(action)
            }
            if (state != null) states.add(state)
            onStateChanged(actions,states)
        } catch (e: Throwable) {
            onContentException(ContentException(ContentException.Reason.EXCEPTION, ReaderContainerActivity.TAG, e))
        }
    }

    /**
     * Does nothing when mCurrentEdition is null. Errors are reported, not thrown, so a caller such
     * as showCustomView still sends the action with whatever params were added before the failure.
     */
    fun addEditionParams(action: Action){
        try {
            if (mCurrentEdition != null) {
                action.addParam(Action.ActionParam.PUBLICATION_NAME, mCurrentEdition!!.publicationName)
                action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition!!.editionGuid)
                action.addParam(Action.ActionParam.EDITION_NAME, mCurrentEdition!!.name)
                action.addParam(Action.ActionParam.PUBLICATION_GUID, mCurrentEdition!!.publicationId)
                if (mCurrentEdition is TemplateEdition) {
                    action.addParam(
                        Action.ActionParam.APPLICATION_GUID,
                        (mCurrentEdition as TemplateEdition).applicationGuid
                    )
                    // The DATE value is null when SdkManagerInstance has no sdkManager.
                    action.addParam(
                        Action.ActionParam.DATE,
                        SdkManagerInstance.sdkManager
                            ?.formatTimeMillis((mCurrentEdition as TemplateEdition).epochPubDate)
                    )
                }
                action.addParam(Action.ActionParam.PAGE_COUNT, mCurrentEdition!!.pageCount);
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    PopupContainerActivity.TAG,
                    throwable
                )
            )
        }
    }

    /**
     * OPEN_CUSTOM_VIEW with "PageBrowser" returns true at once without calling the parent. Every
     * other case, including PAGE_VIEWED, reaches super.handleAction, whose result is returned.
     * Exceptions from the local handling are reported and do not prevent the call to super.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.getName()) {
                ActionName.OPEN_CUSTOM_VIEW -> {
                    val customViewOption = action?.getParams()?.get(ActionParam.CUSTOM_VIEW)
                    if (customViewOption is String && !TextUtils.isEmpty(customViewOption)) {
                        if ("PageBrowser".equals(customViewOption)) {
                            showCustomView("PageBrowser")
                            return true
                        }
                    }
                }

                ActionName.PAGEBROWSER_VISBILITY_CHANGED -> {
                    val visibilityParam = action?.getParams()?.get(ActionParam.VISIBILITY)
                    if (visibilityParam is Int) {
                    }
                }

                ActionName.PAGE_VIEWED -> {
                    //Load Edition for Page that user has swiped to
                    val trackingItem = this.bookmarkReader?.currentPage
                    val sdkManager: SdkManager? = SdkManagerInstance.sdkManager
                    if (sdkManager != null && trackingItem != null) {
                        var editionGuid = trackingItem.editionGuid
                        if (editionGuid != null) {
                            var contentManager: IContentManager? =
                                sdkManager.readerManager?.contentManager
                            if (contentManager != null) {
                                // Requests template pages. Nothing is requested if sdkManager, the
                                // current page, its editionGuid or the content manager is null.
                                var options = ContentOptions()
                                options.pageType = "template"
                                contentManager.getEdition(
                                    editionGuid,
                                    options,
                                    // Keep the current edition in sync with the viewed page
                                    object : IContentManager.IContentListener<ReaderEdition> {
                                        override fun deliverContent(content: ReaderEdition?) {
                                            // Runs when the content manager delivers, so
                                            // addEditionParams sees the new edition only after
                                            // this callback. A null delivery clears
                                            // mCurrentEdition, and addEditionParams then adds
                                            // nothing. A failure leaves the previous edition in
                                            // place.
                                            mCurrentEdition = content
                                        }

                                        override fun failed(contentException: ContentException?) {
                                            ReaderManager.reportError(contentException)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }

                else -> {
                }
            }
        }catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
        return super.handleAction(action)
    }

    /**
     * Toggles the page browser. If it is visible, the back-press path closes it and GONE is
     * reported. Otherwise the parent shows the view and VISIBLE is reported. Either way, observers
     * of the action manager receive a PAGEBROWSER_VISBILITY_CHANGED action carrying the
     * visibility, the "PageBrowser" name and the edition params.
     */
    override fun showCustomView(customView: String?) {
        var visibility = View.VISIBLE
        if (isPageBrowserVisible) {
            visibility = View.GONE
            onBackPressed()
        } else super.showCustomView(customView)

        //Notify observers that PageBrowser visibility has changed
        try {
            val action =
                Action(ActionName.PAGEBROWSER_VISBILITY_CHANGED, PopupContainerActivity.TAG)
            action.addParam(ActionParam.VISIBILITY, visibility)
            action.addParam(ActionParam.CUSTOM_VIEW, "PageBrowser")
            addEditionParams(action)
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the innermost layer first, in this order: the bookmark reader's embedded view, then
     * the page browser or locked interaction through the parent, then the font adjuster, then the
     * TTS view. Only when none of these applies does the activity finish.
     */
    override fun onBackPressed() {
        try {
            //Check if the embedded view needs to be closed
            if (bookmarkReader != null && bookmarkReader is EditionBookmarksReader && (bookmarkReader as EditionBookmarksReader).embeddedView != null) {
                (bookmarkReader as EditionBookmarksReader).goBack()
            } else if (isPageBrowserVisible || isInteractionLocked) {
                super.onBackPressed()
            } else if (mFontAdjuster != null && mFontAdjuster!!.getVisibility() == View.VISIBLE) {
                hideFontAdjusterView()
            } else if (mTTSViewProvider != null && mTTSViewProvider!!.isTTSVisible()) {
                hideTTSView()
            } else {
                finish()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    // TTS: Returns TTSData for the current BookmarkReader page, handling TemplatePage properly
    override fun getTTsData(): TTSData? {
        // Any Exception is logged and yields null. Errors that are not Exceptions still propagate.
        return try {
            Log.d("TTS_Flow", "LiveContainer getTTsData called")
            val currentPage = bookmarkReader?.currentPage
            // The as? cast gives null both for no current page and for a page that is not a
            // TemplatePage, and both cases go to the parent.
            val templatePage = currentPage as? TemplatePage
            if (templatePage != null) {
                Log.d("TTS_Flow", "Found TemplatePage: ${templatePage.id}")
                buildTtsData(templatePage)
            } else {
                Log.d("TTS_Flow", "Current page is not a TemplatePage, delegating to super")
                super.getTTsData()
            }
        } catch (e: Exception) {
            Log.e("TTS_Flow", "Failed to get TTS data for template page", e)
            null
        }
    }

    override fun onDestroy() {
        // The parent's teardown runs first. Observer removal is skipped when sdkManager, its
        // reader manager or its action manager is null, and failures are reported.
        super.onDestroy()
        try {
            //Remove observer
            var sdkManager = SdkManagerInstance.sdkManager
            if (sdkManager != null) {
                sdkManager.readerManager?.actionManager?.removeObserver(this)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    throwable
                )
            )
        }
    }
}
