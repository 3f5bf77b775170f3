/*
 * Shows the user's bookmarked template pages in a swipeable pager and keeps that list in step with
 * the shared action bus. On first load, setupComponents registers an action observer and a
 * page-change listener, then calls loadContentFromDb. That method asks the bookmark manager for
 * bookmarked pages of type template, stores them in mPages, and loadContent builds a fresh adapter
 * on the UI thread and picks the start page. Each incoming action first passes through
 * prepareAction, which fills in current-page context; bookmark add and remove actions then update
 * mPages through updateBookmark, and handleAction reacts to open, gallery, visibility and
 * touch-blocker actions. The observer is enabled in onResume, disabled in onPause and removed in
 * onDestroy.
 */
package com.sollario.timessdk.ui.fragment.reader.bookmark

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.reader.PSReaderPager
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.video.SimpleMediaPlayer
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.published.getEditions
import com.sollario.timessdk.ui.adapter.pages.SdkPublishedTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.util.ContentManipUtils
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import java.io.File
import java.io.FileOutputStream

/**
 * Open, so subclasses can override loadContentFromDb, loadContent, onContentReady and
 * prepareAction. setupComponents, onCreate, onResume and onPause are final, so subclasses cannot
 * change when the observer is added, enabled, disabled or when the first load starts.
 */
open class BookmarkReader : BaseFragment()
{
    /**
     * Supplies the current edition and the shortcode used when building share links. When null,
     * sharing goes ahead with no edition data and an empty shortcode in the link.
     */
    var contentDelegate: IContentDelegate? = null
    /**
     * Set in setupViews and null before then. Every use goes through a safe call, so calls that
     * arrive before the view exists leave the pager untouched.
     */
    var readerPager: PSReaderPager? = null
    /**
     * Id of the page the pager should open at when there is no current page. It is read from the
     * arguments under "currentpageid" and overwritten in onPause with the shown page's id when a
     * template page is current.
     */
    private var currentPageId: String? = null
    /**
     * Bookmarked pages backing the pager, in the order the bookmark manager delivered them. It is
     * set to null when a reload returns nothing, and updateBookmark shrinks it in place when a
     * page is unbookmarked while backEnabled is true.
     */
    var mPages: MutableList<BaseReaderPage>? = null
    /**
     * Page shown in the pager, or null when the selected entry is not a TemplatePage. Its fields
     * supply the edition guid, bookmark state, page number, articles and ids used by actions,
     * sharing and onPause.
     */
    var currentPage: TemplatePage? = null
    /**
     * Replaced by a new adapter on every loadContent call; sharePageAction asks it for the
     * fragment at the pager's current position.
     */
    private var pagerAdapter: SdkPublishedTemplatesPagesAdapter? = null
    /**
     * Shown while bookmarks are fetched and hidden when they arrive, when the fetch fails and
     * again after the pager is rebuilt.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Overlay over the pager that is shown or hidden by BLOCK_READER_TOUCH_PAGE_BROWSER actions; a
     * tap on it asks for the page browser to close.
     */
    private var touchBlocker: View? = null
    /**
     * Created once in setupComponents and reused for add, enable, disable and remove on the action
     * manager. Before setupComponents has run, those calls receive null.
     */
    private var actionObserver: IActionListener? = null
    /**
     * Lightbox video player built for an OPEN_VIDEO action and laid over the root view. goBack
     * moves it back to the container held in its tag_metaItem tag, onPause pauses it and onDestroy
     * destroys and detaches it.
     */
    var embeddedView: View? = null
    /**
     * Last visibility reported by PAGEBROWSER_VISBILITY_CHANGED, starting false. A report without
     * the VISIBILITY param leaves it unchanged, and a value that is not an Int sets it to false.
     */
    private var pageBrowserVisible: Boolean = false
    /**
     * When true, unbookmarking removes the page from the pager, and an empty list can close the
     * page browser or trigger back navigation. When false, unbookmarking only changes the page's
     * bookmark flag and the page stays visible.
     */
    var backEnabled: Boolean = true

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  INIT
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun getLayout(): Int
    {
        // The layout is expected to hold the readerPager, progress_bar and
        // readerPager_touchBlocker ids looked up in setupViews; any id it lacks leaves the
        // matching field null.
        return R.layout.fragment_template_bookmark;
    }

    /**
     * Reads the start page id from the arguments. A null bundle or a missing key leaves
     * currentPageId null, so loadContent's start page then comes from the pageId match against
     * null or falls back to index 0.
     */
    override fun setupArguments(bundle: Bundle?)
    {
        super.setupArguments(bundle);

        //Extract params from bundle
        try
        {
            if(bundle != null)
            {
                currentPageId = bundle.getString("currentpageid", null);
            }
        }
        catch (t: Throwable)
        {
            // Errors here are reported rather than thrown, so a malformed bundle still leaves the
            // fragment usable, only without a start page id.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    override fun setupViews(rootView: View?)
    {
        super.setupViews(rootView);

        if(rootView != null)
        {
            //Setup Views
            try
            {
                //Load reference to reader pager view
                readerPager = rootView.findViewById(R.id.readerPager);

                //Load reference to progress bar
                progressBar = rootView.findViewById(R.id.progress_bar);

                //Load reference to touch blocker
                touchBlocker = rootView.findViewById(R.id.readerPager_touchBlocker);

                //Attach listeners
                touchBlocker = rootView.findViewById(R.id.readerPager_touchBlocker);
                // A tap posts CLOSE_VIEW for PAGE_BROWSER on the shared action bus instead of
                // hiding the blocker directly. Within this class, the blocker is hidden again only
                // by a BLOCK_READER_TOUCH_PAGE_BROWSER action whose flag is false.
                touchBlocker?.setOnClickListener {
                    //Touching the blocker closes the page browser
                    val closeAction = Action(Action.ActionName.CLOSE_VIEW, "PAGE_BROWSER");
                    SdkManagerInstance.instance?.readerManager?.actionManager?.notify(closeAction);
                };
            }
            catch (t: Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
            }
        }
    }

    /**
     * May be called more than once by the base lifecycle, but does its work only while
     * mIsFirstLoad is true. This prevents the observer and page listener from being added twice,
     * and prevents a second bookmark request when the view is set up again.
     */
    final override fun setupComponents()
    {
        super.setupComponents();

        //Register observers and load content on first load only
        try
        {
            if(mIsFirstLoad)
            {
                // The flag is cleared before any setup step runs, so an exception part way through
                // is reported and the setup is not retried on a later call.
                mIsFirstLoad = false;

                //Create Observers
                actionObserver = object : IActionListener
                {
                    // Order matters here. prepareAction adds edition, bookmark state, page number
                    // and, for removals, STATE params first. updateBookmark then reads PAGE_GUID
                    // and IS_BOOKMARKED from the enriched action, and handleAction decides the
                    // result. For example, a BOOKMARK_REMOVED whose PAGE_GUID matches a page in
                    // mPages gets IS_BOOKMARKED false from prepareAction before updateBookmark
                    // sees it.
                    override fun handleAction(action: Action?): Boolean
                    {
                        //Attach current page context
                        prepareAction(action);

                        //Keep bookmark state in sync
                        if(action != null && (action.name == Action.ActionName.BOOKMARK_ADDED || action.name == Action.ActionName.BOOKMARK_REMOVED))
                        {
                            updateBookmark(action);
                        }

                        // The listener returns the consumed flag computed by the fragment's own
                        // handleAction, so the bookmark sync above runs whether or not the action
                        // ends up consumed.
                        return this@BookmarkReader.handleAction(action);
                    }
                };
                // Registered once per fragment instance; onResume and onPause only enable and
                // disable this same observer, and onDestroy removes it.
                SdkManagerInstance.instance?.readerManager?.actionManager?.addObserver(actionObserver);

                //Listen for page change events
                readerPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
                {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
                    {
                    }

                    // A non-template entry, or a position outside mPages, sets currentPage to
                    // null. The PAGE_CHANGED action sent next then has no publication or bookmark
                    // params but still carries the index.
                    override fun onPageSelected(position: Int)
                    {
                        currentPage = mPages?.getOrNull(position) as? TemplatePage;
                        notifyPageChanged(position);
                    }

                    override fun onPageScrollStateChanged(state: Int)
                    {
                    }
                })

                //Load content
                loadContentFromDb();
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  PAGES
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    open fun loadContentFromDb()
    {
        // Requests every bookmarked page of type template from the bookmark manager. The answer
        // arrives in deliverContent, which stores the list and hands pager work to loadContent;
        // pager changes made in the callback are posted to the UI thread.
        try
        {
            //Show progress
            showProgress();

            //Get bookmarks only, of type template
            val contentOptions = ContentOptions();
            // Both filters go to the bookmark manager, so only template pages that are currently
            // bookmarked come back, matching what the pager adapter is built to show.
            contentOptions.pageType = "template";
            contentOptions.bookmarked = true;

            //Make request
            val bookmarkCallback = object : IContentManager.IContentListener<List<BaseReaderPage>>
            {
                override fun deliverContent(content: List<BaseReaderPage>?)
                {
                    try
                    {
                        //Hide progress
                        hideProgress();

                        // A null or empty result closes the page browser only when an adapter is
                        // already attached, which means a reload after pages were shown. On the
                        // very first load with no bookmarks, the pager simply stays empty.
                        if(content == null || content.isEmpty())
                        {
                            if(readerPager?.adapter != null)
                            {
                                // Clearing mPages makes handleAction treat the list as empty, so a
                                // later PAGEBROWSER_VISBILITY_CHANGED reporting a hidden browser
                                // navigates back when backEnabled is true.
                                mPages = null
                                PSThreadManager.getInstance().submitOnUiThread {
                                    //No bookmarks left, close the browser
                                    val bA = Action(Action.ActionName.CLOSE_VIEW, "PAGE_BROWSER");
                                    ReaderManagerInstance.getInstance().actionManager.notify(bA)
                                }
                            }
                        }
                        else
                        {
                            // Copied into a mutable list because updateBookmark removes
                            // unbookmarked pages from it in place.
                            mPages = content.toMutableList()

                            // This subclass hook runs after mPages is set and before the pager is
                            // rebuilt, so an override can still change the list that loadContent
                            // is about to show.
                            onContentReady();

                            loadContent();
                        }
                    }
                    catch (t: Throwable)
                    {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
                    }
                }

                // A failed fetch only hides the progress bar; mPages and the pager keep whatever
                // they held before.
                override fun failed(ex: ContentException?)
                {
                    hideProgress();
                }
            };
            ReaderManagerInstance.getInstance().bookmarkManager?.getAllBookmarks(contentOptions, bookmarkCallback)
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Rebuilds the pager from the current mPages inside a block posted to the UI thread, so
     * callers such as deliverContent and updateBookmark can trigger it after changing the list.
     */
    open fun loadContent()
    {
        //Add content to pager
        PSThreadManager.getInstance().submitOnUiThread {
            //Init pager
            pagerAdapter = SdkPublishedTemplatesPagesAdapter(fragmentManager, mPages);
            // A new adapter is set on every call rather than notifying the old one, so the pager
            // re-reads the whole list and its positions after pages are removed.
            readerPager?.setAdapter(pagerAdapter);
            // The previous page is reselected only if it is still in the new list, matched with
            // the list's equality check; with no current page the pager opens at the page whose
            // pageId is currentPageId, else at index 0. For example, with
            // three pages where the old current page sat at index 2 and index 1 was removed, the
            // page is found again at index 1.
            val selectedPage = if(currentPage != null && (mPages?.contains(currentPage!!) ?: false)) mPages?.indexOf(currentPage!!) ?: 0 else if(currentPage == null) mPages?.indexOfFirst { it.pageId == currentPageId }?.takeIf { it >= 0 } ?: 0 else 0;
            // Keeps up to three pages on each side of the shown one alive in the pager.
            readerPager?.offscreenPageLimit = 3;
            // currentPage is recomputed on the next line from the same index. This keeps it
            // matched to the shown page whether or not the page-change listener fires for this
            // move.
            readerPager?.currentItem = selectedPage;
            // getOrNull returns null instead of throwing when the index is out of range, for
            // example index 0 on an empty list. In that case currentPage becomes null.
            currentPage = mPages?.getOrNull(selectedPage) as? TemplatePage;

            //Notify page changed
            notifyPageChanged(selectedPage);

            //Hide progress
            hideProgress();
        }
    }

    /**
     * Empty by default. Subclasses override it to react once a non-empty bookmark list has been
     * stored in mPages.
     */
    open fun onContentReady()
    {
    }

    /**
     * Moves the pager to the first page whose id equals the given id; a null or empty id, a null
     * or empty list, or no match leaves the pager where it is. Matching here uses id, while
     * loadContent and updateBookmark match on pageId.
     */
    fun scrollToPage(id: String?)
    {
        try
        {
            if (!TextUtils.isEmpty(id))
            {
                val pages = mPages
                if (pages != null && !pages.isEmpty())
                {
                    var idx = -1
                    for(i in pages.indices)
                    {
                        val p = pages[i]
                        if (p.id == id)
                        {
                            idx = i
                            break
                        }
                    }

                    // idx stays -1 when nothing matches. For example, id "x" against pages with
                    // ids "a" and "b" leaves the current item unchanged.
                    if(idx != -1)
                    {
                        // When the index differs from the pager's current one, this fires
                        // onPageSelected, which updates currentPage and sends PAGE_CHANGED.
                        readerPager?.currentItem = idx
                    }
                }
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  ACTIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun notifyPageChanged(idx: Int)
    {
        // Builds the PAGE_CHANGED action from currentPage, not from the page at idx, so callers
        // set currentPage before calling. idx is only passed through as PAGE_INDEX.
        try
        {
            //Build action
            val a = Action(Action.ActionName.PAGE_CHANGED, javaClass.simpleName);
            // prepareAction adds the edition guid, bookmark state and page number from currentPage
            // before the publication and bookmark params below are added.
            prepareAction(a);
            var pubGuid: String? = null

            //Set publication guid, name
            pubGuid = if(currentPage != null) currentPage?.pubGuid else null;
            // Publication guid and name are added only when the current page has a pubGuid. The
            // name comes from the reader manager's lookup and is passed to addParam even when that
            // lookup yields null.
            if(pubGuid != null)
            {
                a.addParam(Action.ActionParam.PUBLICATION_GUID, pubGuid);
                a.addParam(Action.ActionParam.PUBLICATION_NAME, SdkManagerInstance.instance?.readerManager?.getPublicationNameFromGuid(pubGuid));
            }

            //Set bookmarked guid
            if(currentPage != null && currentPage?.articles != null && (currentPage?.articles?.isNotEmpty() ?: false))
            {
                // BOOKMARK carries the guid of the page's first article, or null when that entry
                // is null. Pages with no articles get no BOOKMARK param at all.
                a.addParam(Action.ActionParam.BOOKMARK, if (currentPage!!.articles[0] != null) currentPage!!.articles[0]!!.articleGuid else null);
            }

            //Add page index
            a.addParam(Action.ActionParam.PAGE_INDEX, idx);

            //Notify new item selected
            SdkManagerInstance.instance?.readerManager?.actionManager?.notify(a);
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Adds the current page's edition guid, bookmark state, bookmarked flag and page number to any
     * action that lacks them, so downstream observers get page context. These four params are
     * never overwritten when the caller already set them. A null action is ignored.
     */
    open fun prepareAction(action: Action?)
    {
        try
        {
            action?.let{
                //Create default vals
                var pubGuid: String? = currentPage?.editionGuid
                var isBookmarked = currentPage?.isBookmarked
                var rowIdx: Int? = currentPage?.pageNum

                //If remove bookmark trap and check if current article or not
                if(action.name == Action.ActionName.BOOKMARK_REMOVED || action.name == Action.ActionName.REMOVE_BOOKMARK)
                {
                    //Extract guid
                    var guid: String? = null
                    // PAGE_GUID is used only when it is a String. Any other type leaves guid null,
                    // which skips the comparison and keeps the current-page defaults.
                    if (action.params != null && action.params.containsKey(Action.ActionParam.PAGE_GUID) && action.params[Action.ActionParam.PAGE_GUID] is String)
                    {
                        guid = action.params[Action.ActionParam.PAGE_GUID] as String
                    }

                    //Compare items
                    try
                    {
                        // guid is matched against pageId in mPages but against id for the current
                        // page. Example: the current page has id "p1" and is bookmarked, and an
                        // action removes "p2", which is in mPages. STATE becomes ACTIVE, and the
                        // edition guid and page number describe p2, with IS_BOOKMARKED false.
                        // Removing "p1" itself gives STATE DEFAULT.
                        mPages?.let {pages ->
                            guid?.let guidLet@ {guid ->
                                //Check we have a guid to check
                                if (TextUtils.isEmpty(guid))
                                {
                                    // An empty guid returns from the inner block only, so the
                                    // context params below are still filled from the current page.
                                    return@guidLet;
                                }

                                val i = pages.find { item -> item.pageId == guid };
                                if(i != null)
                                {
                                    if(guid == currentPage?.id) //Guid is same, unbookmark current article
                                    {
                                        action.addParam(Action.ActionParam.STATE, PSConfigItemState.ITEM_STATE.DEFAULT);
                                    }
                                    else
                                    {
                                        action.addParam(Action.ActionParam.STATE, if(isBookmarked == true) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT);
                                    }

                                    // Switches the context to the removed page, so the params
                                    // added below describe the page losing its bookmark rather
                                    // than the one on screen.
                                    pubGuid = i.editionGuid
                                    isBookmarked = false
                                    rowIdx = i.pageNum
                                }
                            }
                        }
                    }
                    catch (t:Throwable)
                    {
                        // A failure while comparing is only printed, not reported, and the default
                        // context is still filled in below.
                        t.printStackTrace()
                    }
                }

                //Fill in current page context where not already set
                if(action.params == null || !action.params.containsKey(Action.ActionParam.EDITION_GUID))
                {
                    // EDITION_GUID is filled from the page's editionGuid, read earlier into the
                    // pubGuid variable.
                    action.addParam(Action.ActionParam.EDITION_GUID, pubGuid);
                }

                if(action.params == null || !action.params.containsKey(Action.ActionParam.IS_BOOKMARKED_STATE))
                {
                    // IS_BOOKMARKED_STATE maps true to ACTIVE and false or null to DEFAULT.
                    // IS_BOOKMARKED, added next, keeps the raw Boolean, which can be null.
                    action.addParam(Action.ActionParam.IS_BOOKMARKED_STATE, if(isBookmarked == true) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT);
                }

                if(action.params == null || !action.params.containsKey(Action.ActionParam.IS_BOOKMARKED))
                {
                    action.addParam(Action.ActionParam.IS_BOOKMARKED, isBookmarked);
                }

                if(action.params == null || !action.params.containsKey(Action.ActionParam.PAGE_NUM))
                {
                    action.addParam(Action.ActionParam.PAGE_NUM, rowIdx);
                }

                // A CUSTOM_VIEW of "clickedImage" adds PAGE_GUID set to the current page's first
                // article guid, or null when there is no current page or no article list. Any
                // other custom view value adds nothing.
                if(action.params != null && action.params.containsKey(Action.ActionParam.CUSTOM_VIEW))
                {
                    val customView = action.params[Action.ActionParam.CUSTOM_VIEW]
                    if (customView is String && !TextUtils.isEmpty(customView))
                    {
                        val cV = customView
                        if ("clickedImage" == cV)
                        {
                            action.addParam(Action.ActionParam.PAGE_GUID, if (currentPage != null && currentPage!!.articles != null && currentPage!!.articles[0] != null) currentPage!!.articles[0]!!.articleGuid else null);
                        }
                    }
                }
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Reacts to the actions this fragment handles and returns whether it consumed them. OPEN_URI,
     * OPEN_EMAIL and OPEN_VIDEO are consumed even when their params are unusable. OPEN_GALLERY,
     * PAGEBROWSER_VISBILITY_CHANGED and unlisted actions are not, and
     * BLOCK_READER_TOUCH_PAGE_BROWSER returns false in every path. An exception before consumed is
     * set leaves false.
     */
    fun handleAction(action: Action?): Boolean
    {
        var consumed = false

        try
        {
            action?.let{
                when(action.name)
                {
                    // Opens the URI with an ACTION_VIEW intent, using MIME_TYPE as the data type
                    // when it is a String. A missing, non-String or empty URI does nothing and the
                    // action is still consumed.
                    Action.ActionName.OPEN_URI ->
                    {
                        //Process
                        action.params?.let{params ->
                            if(params.containsKey(Action.ActionParam.URI))
                            {
                                val uri = params[Action.ActionParam.URI]
                                if(uri is String)
                                {
                                    if(!TextUtils.isEmpty(uri))
                                    {
                                        val browserIntent = Intent(Intent.ACTION_VIEW);

                                        val mimeType = params[Action.ActionParam.MIME_TYPE];
                                        if(mimeType is String)
                                        {
                                            browserIntent.setDataAndType(Uri.parse(uri), mimeType);
                                        }
                                        else
                                        {
                                            browserIntent.data = Uri.parse(uri);
                                        }

                                        // If no activity can handle the intent, startActivity
                                        // throws. The error is reported by the outer catch and the
                                        // action returns unconsumed, because consumed is set only
                                        // after this call.
                                        startActivity(browserIntent);
                                    }
                                }
                            }
                        }

                        //Consume event
                        consumed = true;
                    }
                    // Needs a non-empty String EMAIL. TITLE and CONTENT are used only when they
                    // are Strings; otherwise they are passed as null to the sharing manager's
                    // email call.
                    Action.ActionName.OPEN_EMAIL ->
                    {
                        //Extract action params
                        action.params?.let {params ->
                            //Extract email
                            val email = params[Action.ActionParam.EMAIL]
                            if(email is String)
                            {
                                //Get title
                                val t = params[Action.ActionParam.TITLE]
                                val title: String? = if(t is String) t else null;

                                //Get body
                                val c = params[Action.ActionParam.CONTENT]
                                val content: String? = if(c is String) c else null;

                                //Email
                                if(!TextUtils.isEmpty(email))
                                {
                                    ReaderManagerInstance.getInstance().sharingManager
                                        .email(activity, email, title, content);
                                }
                            }
                        }

                        //Consume event
                        consumed = true;
                    }
                    // Dispatches on the MediaObject's mediaType, compared case-insensitively.
                    // VIMEO opens a URL built from the urls_vimeo string. VIDEO tries the embedded
                    // lightbox player and falls back to opening the target directly. Any other
                    // type opens nothing but is still consumed.
                    Action.ActionName.OPEN_VIDEO ->
                    {
                        //Process
                        action.params?.let{params ->
                            val vI = params[Action.ActionParam.MEDIA_OBJECT]
                            if(vI is MediaObject)
                            {
                                //Select launch mechanism
                                if ("VIMEO".equals(vI.mediaType, ignoreCase = true))
                                {
                                    //Strip scheme prefixes to get the video id
                                    val vimeoID = vI.target.replace("http://", "", ignoreCase=false).replace("tel://", "", ignoreCase=false).replace("https://", "", ignoreCase=false)

                                    //Launch vimeo app
                                    if (!TextUtils.isEmpty(vimeoID))
                                    {
                                        //Fetch url
                                        val url = getString(R.string.urls_vimeo).replace("{{{ID}}}", vimeoID, ignoreCase = false)

                                        //Build intent
                                        val browserIntent = Intent(Intent.ACTION_VIEW)

                                        //Add mime type if present
                                        val mimeType = params[Action.ActionParam.MIME_TYPE];
                                        // MIME_TYPE from the action, when it is a String, sets the
                                        // intent type; otherwise the intent carries only the built
                                        // URL.
                                        if(mimeType is String)
                                        {
                                            browserIntent.setDataAndType(Uri.parse(url), mimeType);
                                        }
                                        else
                                        {
                                            browserIntent.data = Uri.parse(url);
                                        }

                                        //Start activity
                                        startActivity(browserIntent);
                                    }
                                }
                                else if ("VIDEO".equals(vI.mediaType, ignoreCase = true))
                                {
                                    //Launch internal native lightbox video player if existing embedded view provided
                                    if(ReaderManagerInstance.getInstance() != null &&
                                        ReaderManagerInstance.getInstance().embeddingManager != null)
                                    {
                                        // The embedding manager builds a lightbox player for the
                                        // media object. A null result falls through to opening the
                                        // target with an external ACTION_VIEW intent.
                                        embeddedView = ReaderManagerInstance.getInstance().embeddingManager.getLightboxVideoPlayerEmbed(context, vI);

                                        if(embeddedView != null)
                                        {
                                            // When mRootView is null, the player is kept in
                                            // embeddedView without being added to any layout.
                                            if(mRootView != null)
                                            {
                                                //Show the lightbox player on top of the root view
                                                mRootView?.addView(embeddedView);
                                            }
                                        }
                                        else
                                        {
                                            //Attempt to launch via external browser if present
                                            if(!TextUtils.isEmpty(vI.target))
                                            {
                                                // An empty target skips this fallback, so the action
                                                // is consumed with nothing opened.
                                                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(vI.target))
                                                startActivity(browserIntent);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        //Attempt to launch via external browser if present
                                        if(!TextUtils.isEmpty(vI.target))
                                        {
                                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(vI.target))
                                            startActivity(browserIntent);
                                        }
                                    }
                                }
                            }
                        }

                        //Consume event
                        consumed = true;
                    }
                    // Asks the content manager for the feed whose guid is the media object's
                    // target, then sends a new OPEN_GALLERY carrying the feed items, the source id
                    // and index 0. The new action holds MEDIA_OBJECTS but no MEDIA_OBJECT, so when
                    // it reaches this handler again no second feed request is made.
                    Action.ActionName.OPEN_GALLERY ->
                    {
                        //Retrieve gallery media object and request its feed
                        if(action.params != null)
                        {
                            val param = action.getParam(Action.ActionParam.MEDIA_OBJECT);
                            if(param is MediaObject)
                            {
                                val pageGuid = param.target

                                ReaderManagerInstance.getInstance().contentManager
                                    .getFeed(pageGuid, object : IContentManager.IContentListener<List<MediaObject>>
                                    {
                                        override fun deliverContent(content: List<MediaObject>?)
                                        {
                                            try
                                            {
                                                // A null feed sends nothing. An empty list still
                                                // sends an OPEN_GALLERY with no items.
                                                if(content != null)
                                                {
                                                    PSThreadManager.getInstance().submitOnUiThread {
                                                        //Open gallery viewer with the feed items
                                                        val galleryAction = Action(Action.ActionName.OPEN_GALLERY, javaClass.simpleName)
                                                        // ArrayList makes a copy of the delivered list, so
                                                        // the gallery action holds its own list of items.
                                                        galleryAction.addParam(Action.ActionParam.MEDIA_OBJECTS, ArrayList(content));
                                                        galleryAction.addParam(Action.ActionParam.GALLERY_SOURCEID, pageGuid);
                                                        galleryAction.addParam(Action.ActionParam.PAGE_INDEX, 0);

                                                        ReaderManagerInstance.getInstance().actionManager.notify(galleryAction);
                                                    }
                                                }
                                            }
                                            catch (t: Throwable)
                                            {
                                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
                                            }
                                        }

                                        // Feed failures are dropped: no gallery action is sent and
                                        // nothing is reported.
                                        override fun failed(ex: ContentException?)
                                        {
                                        }
                                    });
                            }
                        }

                        //Do not consume event
                        consumed = false;
                    }
                    // Example: a report with VISIBILITY set to View.GONE while mPages is null or
                    // empty and backEnabled is true sets pageBrowserVisible to false and presses
                    // back on the activity, leaving the bookmarks screen once no bookmarks remain.
                    Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED ->
                    {
                        //Extract action params
                        if(action.params != null && action.params.containsKey(Action.ActionParam.VISIBILITY))
                        {
                            //Lookup state of view, track globally
                            val v: Int? = if(action.params[Action.ActionParam.VISIBILITY] is Int) (action.params[Action.ActionParam.VISIBILITY] as Int?) else null;
                            pageBrowserVisible = if(v != null && v == View.VISIBLE) true else false;
                        }

                        //If page browser is no longer visible, back navigation enabled and no pages, navigate backwards
                        if(!pageBrowserVisible && backEnabled && (mPages == null || mPages?.isEmpty() == true))
                        {
                            // activity is null once the fragment is detached, and then nothing
                            // happens.
                            activity?.onBackPressed();
                        }

                        //Do not consume event
                        consumed = false;
                    }
                    // FLAG true shows the touch blocker and false hides it. A FLAG that is missing
                    // or not a Boolean does nothing.
                    Action.ActionName.BLOCK_READER_TOUCH_PAGE_BROWSER ->
                    {
                        //Extract action params
                        if(action.params != null && action.params.containsKey(Action.ActionParam.FLAG))
                        {
                            val block = action.params[Action.ActionParam.FLAG]
                            if(block is Boolean)
                            {
                                if(block)
                                {
                                    try
                                    {
                                        // The visibility is checked now, but the change is posted
                                        // to the blocker's message queue and applied later on the
                                        // UI thread. Returning false early when the blocker is
                                        // already in the requested state gives the same result as
                                        // the other path.
                                        if(touchBlocker?.visibility == View.VISIBLE)
                                        {
                                            //Touch blocker already visible
                                            return false;
                                        }
                                        else
                                        {
                                            //Show touch blocker
                                            touchBlocker?.post { touchBlocker?.visibility = View.VISIBLE }
                                        }
                                    }
                                    catch (t: Throwable)
                                    {
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        if(touchBlocker?.visibility == View.GONE)
                                        {
                                            //Touch blocker already hidden
                                            return false;
                                        }
                                        else
                                        {
                                            //Hide touch blocker
                                            touchBlocker?.post { touchBlocker?.visibility = View.GONE }
                                        }
                                    }
                                    catch (t: Throwable)
                                    {
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
                                    }
                                }
                            }
                        }
                    }
                    else ->
                    {
                        //Not handling this type, leave the event to other observers
                        consumed = false;
                    }
                }
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }

        //Return status
        return consumed;
    }

    /**
     * Shares the shown page when its fragment exists and is a TemplatePageFragment or
     * TemplatePdfPage, and when sharing is allowed for all page types or the page's original
     * template is templateArticle. Pages with a first full article share the headline and an
     * article link; other pages share the page name and a page link. Both attach the thumbnail
     * from saveShareImage, which may be null.
     */
    fun sharePageAction(action: Action?)
    {
        try
        {
            //Validate fragment open
            val f = if(pagerAdapter != null) pagerAdapter?.getExistingFragment(readerPager?.currentItem ?: 0) else null;
            // A null fragment, for example before any adapter has been set, means nothing is
            // shared.
            if(f != null)
            {
                //Validate fragment type
                if(f is TemplatePageFragment || f is TemplatePdfPage)
                {
                    //Validate sharing allowed
                    if(resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes) ||
                        currentPage?.originalTemplateName == "templateArticle")
                    {
                        //Determine if user requesting low res page, and set flag
                        val lowRes = SdkManagerInstance.instance?.isLowResEdition(currentPage?.editionGuid) ?: false;

                        //Create linkback string
                        var url: String? = "";

                        //Extract first article, if present build article specific linking
                        val editionData = contentDelegate?.currentEdition() as TemplateEdition?
                        val article = if(currentPage?.fullArticles != null) currentPage?.fullArticles?.getOrNull(0) else null;

                        //Fire share feature
                        try
                        {
                            // The headline, with every "<br />" removed, becomes both the share
                            // title and the file name handle for the thumbnail. The thumbnail
                            // comes from the first article image resolved to a local URL, using
                            // the low-res flag.
                            if(article != null)
                            {
                                //Create link back to the article
                                val headLine = article.headline?.replace("<br />", "", ignoreCase=false);
                                // The link is chosen in this order: a logged-in user with a
                                // network connection gets the article's uniqueId; otherwise a
                                // non-empty shareLink is used; otherwise the
                                // defaults_sharing_articleLink template is filled in.
                                if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn && NetworkUtils.isNetworkAvailable(context)) //Logged in user, link back to app directly
                                {
                                    //Use unique id to link back to app
                                    url = article.uniqueId;
                                }
                                else if (!TextUtils.isEmpty(article.shareLink)) //Link to custom share link if present
                                {
                                    url = article.shareLink;
                                }
                                else //Custom share link not present, build default linking url
                                {
                                    // The article id falls back to id when uniqueId is empty.
                                    val articleId = if(TextUtils.isEmpty(article.uniqueId)) article.id else article.uniqueId;
                                    url = getString(R.string.defaults_sharing_articleLink);
                                    // Each placeholder is replaced case-sensitively at every
                                    // occurrence. A null source value becomes an empty string, so
                                    // a missing url mask or shortcode leaves its slot empty.
                                    url = url.replace("{{{urlMask}}}", SdkManagerInstance.instance?.readerManager?.sharingManager?.urlMask ?: "", ignoreCase=false);
                                    url = url.replace("{{{articleId}}}", articleId!!, ignoreCase=false);
                                    url = url.replace("{{{pageId}}}", currentPage?.id ?: "", ignoreCase=false);
                                    url = url.replace("{{{editionId}}}", currentPage?.editionGuid ?: "", ignoreCase=false);
                                    url = url.replace("{{{shortcode}}}", contentDelegate?.shortcode() ?: "", ignoreCase=false);
                                }

                                //Kick off share on article image
                                ReaderManagerInstance.getInstance().sharingManager
                                    .share(activity,
                                            headLine,
                                            "",
                                            url,
                                            saveShareImage(
                                                    editionData?.editionGuid,
                                                    headLine,
                                                    SdkManagerInstance.instance?.resolveLocalUrl(article.images?.get(0)?.image, article.images?.get(0)?.imageSmall, lowRes, editionData?.editionGuid)),
                                                    mRootView);
                            }
                            else
                            {
                                //Build default page link
                                url = getString(R.string.defaults_sharing_pageLink);
                                // Uses the same placeholders as the article link except articleId.
                                // The share title falls back from displayName to name to the page
                                // number as text, and the current page image is the thumbnail
                                // source.
                                url = url.replace("{{{urlMask}}}", SdkManagerInstance.instance?.readerManager?.sharingManager?.urlMask ?: "", ignoreCase=false);
                                url = url.replace("{{{pageId}}}", currentPage?.id ?: "", ignoreCase=false);
                                url = url.replace("{{{editionId}}}", currentPage?.editionGuid ?: "", ignoreCase=false);
                                url = url.replace("{{{shortcode}}}", contentDelegate?.shortcode() ?: "", ignoreCase=false);

                                //Kick off share
                                ReaderManagerInstance.getInstance().sharingManager
                                    .share(activity,
                                            currentPage?.displayName ?: currentPage?.name ?: currentPage?.pageNum.toString(),
                                            "",
                                            url,
                                            saveShareImage(editionData?.editionGuid, currentPage?.id, currentPage?.image),
                                            mRootView);
                            }
                        }
                        catch (t: Throwable)
                        {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
                        }
                    }
                }
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Applies a BOOKMARK_ADDED or BOOKMARK_REMOVED action to mPages. It runs after prepareAction
     * has enriched the action, and it matches the page by PAGE_GUID against pageId. A null params
     * map, or any other action name, changes nothing.
     */
    fun updateBookmark(action: Action)
    {
        try
        {
            //Extract guid from params
            if(action.params != null)
            {
                //Build default vals
                var pageGuid = if(action.params.containsKey(Action.ActionParam.PAGE_GUID) && action.params[Action.ActionParam.PAGE_GUID] is String) action.params[Action.ActionParam.PAGE_GUID] as String? else null;
                // The new state is IS_BOOKMARKED when that key is present, or null when its value
                // is not a Boolean. Without the key, it is false for removal and true for
                // addition. A null state skips the flag updates below.
                val bookmarked = if(action.params.containsKey(Action.ActionParam.IS_BOOKMARKED)) action.params[Action.ActionParam.IS_BOOKMARKED] as? Boolean else
                    when(action.name)
                    {
                        Action.ActionName.BOOKMARK_REMOVED -> false
                        Action.ActionName.BOOKMARK_ADDED -> true
                        else -> null
                    }

                //Keep local bookmark state in sync with the action
                when(action.name)
                {
                    // With backEnabled, unbookmarking removes the page and rebuilds the pager, or
                    // closes the page browser when it was the last one; a guid not in mPages
                    // changes nothing. Example: with pages [a, b, c] showing b, removing b leaves
                    // [a, c]. Since b is no longer in the list, loadContent opens at index 0, page
                    // a.
                    Action.ActionName.BOOKMARK_REMOVED ->
                    {
                        if(backEnabled)
                        {
                            //Close page once unbookmarked
                            val p = mPages?.find{ it.pageId == pageGuid}
                            if(p != null)
                            {
                                val index = mPages?.indexOf(p) ?: -1
                                if(index >= 0)
                                {
                                    mPages?.removeAt(index);
                                }

                                //Refresh pager
                                if(mPages != null && !mPages.isNullOrEmpty())
                                {
                                    // loadContent keeps the shown page when it is still in the
                                    // list and otherwise opens at index 0.
                                    loadContent();
                                }
                                else
                                {
                                    // After the last page is removed, mPages stays an empty list
                                    // rather than null. handleAction treats an empty list as
                                    // having no pages when it decides on back navigation.
                                    val bA = Action(Action.ActionName.CLOSE_VIEW, "PAGE_BROWSER");
                                    ReaderManagerInstance.getInstance().actionManager.notify(bA)
                                }
                            }
                        }
                        else
                        {
                            //Update global list
                            val p = mPages?.find{ it.pageId == pageGuid}
                            // Without backEnabled, only the page's flag changes. currentPage is
                            // pointed at the updated page when its pageId matches, and
                            // PAGE_CHANGED is sent again so observers see the new bookmark state.
                            if(p != null && bookmarked != null)
                            {
                                p.setIsBookmarked(bookmarked);
                                if(currentPage?.pageId == pageGuid)
                                {
                                    currentPage = p as? TemplatePage;
                                }

                                //Refresh pager
                                notifyPageChanged((readerPager?.currentItem ?: 0));
                            }
                        }
                    }
                    Action.ActionName.BOOKMARK_ADDED ->
                    {
                        //Validate event is important to us
                        if((mPages == null || (mPages?.isEmpty() ?: false)))
                        {
                            // Ignored while no pages are loaded. A page bookmarked elsewhere is
                            // not added here; only pages already in mPages get their flag updated.
                            return;
                        }

                        //Find article
                        mPages?.let {pages ->
                            val p = pages.find{ it.pageId == pageGuid}

                            //Update global list
                            if(p != null && bookmarked != null)
                            {
                                p.setIsBookmarked(bookmarked);
                                if(currentPage?.pageId == pageGuid)
                                {
                                    // Only a TemplatePage can become the current page; any other
                                    // match sets currentPage to null.
                                    currentPage = if(p is TemplatePage) p as TemplatePage else null;
                                }

                                //Refresh pager
                                notifyPageChanged((readerPager?.currentItem ?: 0));
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        catch (t: Exception)
        {
            // Catches Exception rather than Throwable, so Errors thrown here reach the caller,
            // which is the action observer.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  SHARE
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun saveShareImage(editionGuid: String?, handle: String?, assetUrl: String?): Uri?
    {
        var uri: Uri?
        try
        {
            //Abort if image disabled
            if(resources.getBoolean(R.bool.flags_disable_sharePageThumbnail))
            {
                uri = null;
            }
            else if(assetUrl == null || TextUtils.isEmpty(assetUrl))
            {
                //No asset url, cannot load asset to share.
                uri = null;
            }
            else
            {
                //Generate image file locally
                val edition = SdkManagerInstance.instance?.publishedEditionsManager?.let { it.findEditionByGuid(editionGuid ?: "", it.getEditions()) }
                // The edition's publication guid, edition guid and date pick the persistent
                // directory holding the asset's cached bytes. A null editionGuid is looked up as
                // an empty string.
                if(edition != null)
                {
                    //Load cached bytes
                    val hashedName = SdkManagerInstance.instance?.readerManager?.cacheManager?.getHashedName(assetUrl)
                    val directory = SdkManagerInstance.instance?.readerManager?.pathManager?.getPersistentDirFor(edition.publicationGuid, edition.editionGuid, edition.editionDate)
                    // The cache path is the directory string joined directly to the hashed name of
                    // assetUrl.
                    val cachedBytes = SdkManagerInstance.instance?.readerManager?.cacheManager?.getCachedBytesFromDisk(directory + hashedName, false);

                    //Discover mime type from bytes
                    val mime = ContentManipUtils.mimeTypesByHeader[if(cachedBytes != null) cachedBytes[0] else null]

                    //Write bytes to cache
                    val outFilePath = context?.cacheDir.toString() + File.separator + handle + (if(mime != null) mime else "application/octet-stream");
                    // The file name is the handle followed by the MIME string from the first-byte
                    // lookup, or application/octet-stream. The URI built below repeats the same
                    // name. FileOutputStream overwrites any existing file with that name.
                    val outFile = File(outFilePath);
                    var fileOutputStream = FileOutputStream(outFile)
                    // If no cached bytes are found, write receives null and throws. An empty array
                    // already fails at the first-byte lookup. Both cases end in the catch below
                    // with a null URI.
                    fileOutputStream.write(cachedBytes);
                    fileOutputStream.flush()
                    fileOutputStream.close()

                    //Get File Uri
                    uri = Uri.parse("content://" + context?.packageName + "/" + handle + (if(mime != null) mime else "application/octet-stream"))
                }
                else
                {
                    //Edition not found, cannot locate the cached asset.
                    uri = null
                }
            }
        }
        catch (t: Throwable)
        {
            // Any failure yields null, so the sharing calls receive null as the image argument.
            uri = null
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }

        //Return data
        return uri;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  PROGRESS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun showProgress()
    {
        // The visibility check runs on the calling thread, but the change is posted to the view,
        // so the update itself happens on the UI thread whoever calls.
        try
        {
            //Show progress bar if not already visible
            if(progressBar != null && progressBar?.visibility != View.VISIBLE)
            {
                progressBar?.post { progressBar?.visibility = View.VISIBLE }
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * The counterpart of showProgress. It is called when bookmarks arrive or fail, and again at
     * the end of loadContent, so the bar is hidden however the load ends.
     */
    fun hideProgress()
    {
        try
        {
            if(progressBar != null && progressBar?.visibility != View.GONE)
            {
                progressBar?.post { progressBar?.visibility = View.GONE }
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  UI
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    final override fun onCreate(savedInstanceState: Bundle?)
    {
        // Sets the platform fade as the enter transition. If inflation fails, the error is
        // reported and the fragment appears without the transition.
        super.onCreate(savedInstanceState);

        //Setup enter transition
        try
        {
            enterTransition = TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.fade)
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Pairs with onPause: the observer added once in setupComponents is switched on here and off
     * there, so it stays registered across pauses.
     */
    final override fun onResume()
    {
        super.onResume();

        //Activate observables
        try
        {
            SdkManagerInstance.instance?.readerManager?.actionManager?.enableObserver(actionObserver);
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Remembers the shown page, disables the observer and pauses the embedded player.
     */
    final override fun onPause()
    {
        super.onPause();

        //Cache last viewed page id for return
        try
        {
            // Keeps the previous id when no template page is current, so a later loadContent with
            // no current page can still reopen the last known page by pageId.
            currentPageId = currentPage?.id ?: currentPageId;

            //Deactivate observables
            SdkManagerInstance.instance?.readerManager?.actionManager?.disableObserver(actionObserver);

            //Pause embedded player
            if(embeddedView != null)
            {
                // Only a SimpleMediaPlayer is paused; any other embedded view is left running.
                if(embeddedView is SimpleMediaPlayer)
                {
                    (embeddedView as SimpleMediaPlayer).mediaPlayer!!.pause();
                }
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Undoes a fullscreen embedded player. It detaches the player from its parent, reattaches it
     * to the ViewGroup stored in its tag_metaItem tag, turns off fullscreen on its controls, then
     * clears the tag and embeddedView. With no embedded view it does nothing. If the tag holds no
     * ViewGroup, the view is only removed.
     */
    fun goBack()
    {
        try
        {
            //Close embedded video player if present
            if(embeddedView != null)
            {
                //Remove embedded view from its current parent
                val vP = embeddedView?.parent as? ViewGroup;
                // Removal comes first because a view can have only one parent; adding it to the
                // tagged container while it is still attached would throw.
                vP?.removeView(embeddedView);

                //Return embedded view to the container stored in its tag
                val embeddedTarget = embeddedView?.getTag(R.id.tag_metaItem) as? ViewGroup;
                // The container comes from the tag_metaItem tag, which is cleared below once the
                // view is back in place.
                embeddedTarget?.addView(embeddedView);

                //Return from fullscreen
                if(embeddedView is SimpleMediaPlayer)
                {
                    if((embeddedView as SimpleMediaPlayer).mediaControls != null)
                    {
                        (embeddedView as SimpleMediaPlayer).mediaControls?.setFullscreenStatus(false)
                    }
                }

                //Cleanup metadata
                embeddedView?.setTag(R.id.tag_metaItem, null);
                embeddedView = null;
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    /**
     * Sends a CUSTOM_ACTION named bookmarksDismissed, removes the observer and releases any
     * embedded player. All of this runs inside one catch, so super.onDestroy still runs afterwards
     * even when a step throws.
     */
    override fun onDestroy()
    {
        try
        {
            //Report bookmarks dismissed
            val a = Action(Action.ActionName.CUSTOM_ACTION, javaClass.simpleName);
            a.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, "bookmarksDismissed");
            // The dismissal is sent before the observer is removed.
            SdkManagerInstance.instance?.readerManager?.actionManager?.notify(a);

            //Dispose observables
            SdkManagerInstance.instance?.readerManager?.actionManager?.removeObserver(actionObserver);

            //Dispose embedded
            if(embeddedView != null)
            {
                if(embeddedView is SimpleMediaPlayer)
                {
                    (embeddedView as SimpleMediaPlayer).onDestroy();
                }
                // The player is detached from the root view after it is destroyed, so the
                // fragment's layout no longer holds it.
                mRootView?.removeView(embeddedView)
            }
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }

        // Called last, after the observer and the embedded player have been cleaned up.
        super.onDestroy()
    }
}
